/*
 * Draws and handles an on/off sound choice. paint picks one of two layouts from
 * GameCanvas.soundViewMode and marks the option held in GameCanvas.soundChoice. handleKey moves
 * that choice with LEFT and RIGHT. On FIRE it toggles canvas.soundOn when the choice differs from
 * lastSelection, starts or stops canvas.player, writes GameCanvas.soundSetting and returns to
 * GameCanvas.returnState. Confirm and cancel leave without touching the sound, and all three exits
 * reset soundViewMode to 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundMenuScreen {
  private GameCanvas canvas;
  private Image background;
  private Image soundLabel;
  private Image lockIcon;
  private Image textOff;
  private Image textOn;
  private Image divider;
  private Image dividerThin;
  private Image panelImage;
  private Image panelSelected;
  private Image arrowIcon;
  private Image backIcon;
  private Image backButton;
  /**
   * Layout size for clips and centring, kept apart from GameCanvas.width and height, which place
   * the back button.
   */
  public int screenWidth = 240;
  public int screenHeight = 320;
  /**
   * Size of one frame of the soundLabel image; paint shows only the frame at MenuScreen.selected.
   */
  public int labelWidth = 53;
  public int labelHeight = 13;
  /**
   * Moves every element of the mode-0 layout down; the other layout uses raw y values.
   */
  public int yOffset = 32;
  /**
   * The choice applied by the last FIRE. It starts at 0, so a FIRE while choice 0 is still held
   * leaves soundOn unchanged.
   */
  public int lastSelection = 0;

  public SoundMenuScreen(GameCanvas canvas) {
    this.canvas = canvas;
    this.divider = ImageLoader.load("/image/UI/LINE2.png");
    this.dividerThin = ImageLoader.load("/image/UI/LINE.png");
    this.background = ImageLoader.load("/image/UI/fm.png");
    this.soundLabel = ImageLoader.load("/image/UI/TEXT01.png");
    this.lockIcon = ImageLoader.load("/image/UI/lasuo.png");
    this.textOff = ImageLoader.load("/image/UI/text03.png");
    this.textOn = ImageLoader.load("/image/UI/text02.png");
    this.panelImage = ImageLoader.load("/image/UI/ba.png");
    this.panelSelected = ImageLoader.load("/image/UI/ba2.png");
    this.arrowIcon = ImageLoader.load("/image/UI/jt.png");
    this.backIcon = ImageLoader.load("/image/UI/back.png");
    this.backButton = ImageLoader.load("/image/UI/back2.png");
  }

  public final void paint(Graphics g) {
    g.setColor(0, 0, 0);
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

    if (GameCanvas.soundViewMode == 0) {
      g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);

      // The clip is one frame wide and the image is shifted left by selected frames, e.g. (240 -
      // 53) >> 1 = 93 and selected 2 puts the image at x -13, so only its third frame falls inside
      // the clip at y 112.
      g.setClip((this.screenWidth - this.labelWidth) >> 1, 80 +
          this.yOffset, this.labelWidth, this.labelHeight);
      g.drawImage(this.soundLabel, ((this.screenWidth - this.labelWidth) >> 1) -
          MenuScreen.selected * this.labelWidth,
          80 + this.yOffset, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);

      g.drawImage(this.lockIcon, (this.screenWidth >> 1) - 30, 105 +
          this.yOffset, Graphics.TOP | Graphics.LEFT);
      // Panel 100 wide at x (240 - 100) >> 1 = 70 and y 146 with the default offset.
      GameCanvas.drawPanel(g, 100, 60, 60, 60, this.screenWidth - 100 >> 1,
          114 + this.yOffset, this.panelImage);

      // Each textOff draw goes through a small clip, and the offsets slide a different part of the
      // image under it. The unselected options are drawn 13 pixels above their clip, so they show
      // image rows 13 to 25.
      g.setClip((this.screenWidth >> 1) - 25,
          119 + this.yOffset, 49, 13);
      g.drawImage(this.textOff, (this.screenWidth >> 1) - 58,
          119 + this.yOffset, Graphics.TOP | Graphics.HCENTER);

      g.setClip((this.screenWidth >> 1) - 10 - 20,
          137 + this.yOffset, 19, 13);
      g.drawImage(this.textOff, (this.screenWidth >> 1) - 15 - 11,
          124 + this.yOffset, Graphics.TOP | Graphics.HCENTER);
      g.setClip((this.screenWidth >> 1) - 10 + 30,
          137 + this.yOffset, 19, 13);
      g.drawImage(this.textOff, (this.screenWidth >> 1) - 15 - 19 + 40,
          124 + this.yOffset, Graphics.TOP | Graphics.HCENTER);

      // Dividers are clipped to an 84-pixel band around the centre, x 78 to 161 at width 240.
      g.setClip((this.screenWidth >> 1) - 42, 0, 84, this.screenHeight);
      g.drawImage(this.divider, this.screenWidth >> 1,
          134 + this.yOffset, Graphics.TOP | Graphics.HCENTER);

      g.setClip((this.screenWidth >> 1) - 42, 0, 84, this.screenHeight);
      g.drawImage(this.divider, this.screenWidth >> 1,
          152 + this.yOffset, Graphics.TOP | Graphics.HCENTER);

      // Only values 0 and 1 draw a marker; any other soundChoice leaves both options unmarked.
      switch (GameCanvas.soundChoice) {
        case 0:
          g.setClip((this.screenWidth >> 1) - 10 - 20 - 10,
              137 + this.yOffset, 9, 11);
          g.drawImage(this.arrowIcon, (this.screenWidth >> 1) -
              15 - 11 - 3, 137 + this.yOffset, Graphics.TOP | Graphics.HCENTER);
          g.setClip((this.screenWidth >> 1) - 10 - 20,
              137 + this.yOffset, 19, 13);
          // The selected option is drawn at its clip's own y, so it shows image rows 0 to 12 in
          // place of the unselected look.
          g.drawImage(this.textOff, (this.screenWidth >> 1) -
              15 - 11, 137 + this.yOffset, Graphics.TOP | Graphics.HCENTER);
          break;

        case 1:
          g.setClip((this.screenWidth >> 1) - 10 + 20,
              137 + this.yOffset, 9, 11);
          g.drawImage(this.arrowIcon, (this.screenWidth >> 1) +
              22, 137 + this.yOffset, Graphics.TOP | Graphics.HCENTER);
          g.setClip((this.screenWidth >> 1) - 10 + 30,
              137 + this.yOffset, 19, 13);
          g.drawImage(this.textOff, (this.screenWidth >> 1) -
              15 - 19 + 40, 137 + this.yOffset, Graphics.TOP | Graphics.HCENTER);
          break;
      }
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.drawImage(this.backButton, GameCanvas.width - 3,
          GameCanvas.height - 12, Graphics.BOTTOM | Graphics.RIGHT);
    } else {
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.drawImage(this.backIcon, GameCanvas.width - 4,
          GameCanvas.height - 1, Graphics.BOTTOM | Graphics.RIGHT);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      GameCanvas.drawPanel(g, 100, 60, 90, 90, this.screenWidth - 100 >> 1,
          114, this.panelSelected);
      g.setClip((this.screenWidth >> 1) - 26, 119, 52, 13);

      // At width 240 the image starts at x -92 and the clip covers x 94 to 145, so image columns
      // 186 to 237 show.
      g.drawImage(this.textOn, (this.screenWidth >> 1) - 186 -
          26, 119, Graphics.TOP | Graphics.LEFT);

      g.setClip((this.screenWidth >> 1) - 10 - 20, 137, 13, 13);
      g.drawImage(this.textOn, (this.screenWidth >> 1) - 15 - 11 -
          186 - 52 - 4, 137, Graphics.TOP | Graphics.LEFT);

      g.setClip((this.screenWidth >> 1) - 10 + 30, 137, 13, 13);
      g.drawImage(this.textOn, (this.screenWidth >> 1) - 15 - 19 + 40 -
          186 - 52, 137, Graphics.TOP | Graphics.LEFT);

      g.setClip((this.screenWidth >> 1) - 42, 0, 84, this.screenHeight);
      g.drawImage(this.dividerThin, this.screenWidth >> 1,
          134, Graphics.TOP | Graphics.HCENTER);

      g.setClip((this.screenWidth >> 1) - 42, 0, 84, this.screenHeight);
      g.drawImage(this.dividerThin, this.screenWidth >> 1,
          152, Graphics.TOP | Graphics.HCENTER);

      switch (GameCanvas.soundChoice) {
        case 0:
          g.setClip((this.screenWidth >> 1) - 10 - 20 - 10, 137, 10, 13);
          g.drawImage(this.textOn, (this.screenWidth >> 1) - 15 -
              11 - 186 - 52 - 4 - 13 - 5 - 20, 137, Graphics.TOP | Graphics.LEFT);
          g.setClip((this.screenWidth >> 1) - 10 - 20, 137, 13, 13);
          // Here the roles swap: the selected option is drawn 13 pixels above its clip to show
          // image rows 13 to 25, while unselected options show rows 0 to 12.
          g.drawImage(this.textOn, (this.screenWidth >> 1) - 15 -
              11 - 186 - 52 - 4, 124, Graphics.TOP | Graphics.LEFT);
          break;

        case 1:
          g.setClip((this.screenWidth >> 1) - 10 + 30 - 10, 137, 10, 13);
          g.drawImage(this.textOn, (this.screenWidth >> 1) - 15 -
              19 + 40 - 186 - 52 - 13 - 10, 137, Graphics.TOP | Graphics.LEFT);
          g.setClip((this.screenWidth >> 1) - 10 + 30, 137, 13, 13);
          g.drawImage(this.textOn, (this.screenWidth >> 1) - 15 -
              19 + 40 - 186 - 52, 124, Graphics.TOP | Graphics.LEFT);
          break;
      }
    }
  }

  public final void handleKey(int key) {
    // Confirm and cancel leave without applying, but a choice moved with LEFT or RIGHT stays in
    // soundChoice.
    if (key == GameCanvas.cancelKey) {
      GameCanvas.soundViewMode = 0;
      GameCanvas.state = GameCanvas.returnState;
    } else if (key == GameCanvas.confirmKey) {
      GameCanvas.soundViewMode = 0;
      GameCanvas.state = GameCanvas.returnState;
    } else {
      int gameAction = canvas.getGameAction(key);

      // Only LEFT and RIGHT move the choice, setting it straight to 0 or 1 with no wrap.
      switch (gameAction) {
        case Canvas.LEFT:
          GameCanvas.soundChoice = 0;
          break;

        case Canvas.RIGHT:
          GameCanvas.soundChoice = 1;
          break;
      }

      if (gameAction == Canvas.FIRE) {
        // Toggles only when the choice differs from the last one applied, so repeated FIRE on the
        // same option does not flip the sound back.
        if (GameCanvas.soundChoice != this.lastSelection) {
          this.lastSelection = GameCanvas.soundChoice;
          canvas.soundOn = !canvas.soundOn;
          // The player is started only when sound turns on with choice 0 and stopped only when it
          // turns off with choice 1. soundOn has already flipped, so a player error is printed and
          // the new flag stays.
          if (canvas.player != null) {
            try {
              if (canvas.soundOn) {
                if (GameCanvas.soundChoice == 0) {
                  canvas.player.start();
                  GameCanvas.soundSetting = 0;
                }
              } else if (GameCanvas.soundChoice == 1) {
                canvas.player.stop();
                GameCanvas.soundSetting = 1;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        // soundSetting is rewritten from soundOn after every FIRE, 0 for on and 1 for off, even
        // when the player is null or threw.
        if (canvas.soundOn) {
          GameCanvas.soundSetting = 0;
        } else {
          GameCanvas.soundSetting = 1;
        }
        GameCanvas.soundViewMode = 0;
        GameCanvas.state = GameCanvas.returnState;
      }
    }
  }
}
