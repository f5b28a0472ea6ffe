/*
 * Shows a win or lose picture at the end of a round, chosen by the public won flag, so the lose
 * picture appears unless a caller sets won first. handleKey sends confirm or cancel to GameCanvas
 * state 3 after zeroing the result step and the menu loading progress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScreen {
  private Image winImage;
  private Image loseImage;
  public boolean won = false;

  public ResultScreen() {
    this.winImage = ImageLoader.load("/image/win.png");
    this.loseImage = ImageLoader.load("/image/lost.png");
  }

  /**
   * 绘制胜负画面
   *
   * @param g 画笔
   */
  public final void paint(Graphics g) {
    g.setColor(0, 0, 0);
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
	if(won==true){
    // Both pictures are centred horizontally with their top 15 pixels above mid-screen, e.g. x 120
    // and y 145 on a 240x320 screen.
    g.drawImage(this.winImage, GameCanvas.width >> 1,
        (GameCanvas.height >> 1) - 15, Graphics.HCENTER
            | Graphics.TOP);
			}
			else
      g.drawImage(this.loseImage, GameCanvas.width >> 1,
        (GameCanvas.height >> 1) - 15, Graphics.HCENTER
            | Graphics.TOP);
  }

  /**
   * 处理输入事件
   *
   */
  public static void handleKey(int key) {
    if (key == GameCanvas.cancelKey) {
      GameCanvas.resultStep = 0;
      MainMenu.loadingProgress = 0;
      GameCanvas.state = 3;
    } else if (key == GameCanvas.confirmKey) {
      GameCanvas.resultStep = 0;
      MainMenu.loadingProgress = 0;
      GameCanvas.state = 3;
    }
  }
}
