/*
 * Runs a three-page score upload flow: page 0 lists four scores, page 1 collects a number of up to
 * 13 digits, and page 2 reports success. setScores resets to page 0 and opens the message dialog,
 * paint draws the current page and then the dialog over it, and handleKey gives keys to the open
 * dialog before the page. Confirm or cancel on page 1 builds the upload text and sets
 * uploadPending. submitScore, called separately, sends it once and moves to page 2 only when the
 * send returns true. The page number, scores, typed digits and pending flag are public state
 * shared between these calls.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreUploadScreen {
  private GameCanvas canvas;
  /**
   * Its height spaces the score rows and its stringWidth places the caret after the typed digits.
   */
  private Font font = Font.getDefaultFont();

  /**
   * 对话框中上下键移动的游标 (0~5)
   */
  private int cursor = 0;
  /**
   * Origin of the clip set before the page body is drawn; both values stay 0 within this class.
   */
  private int clipX = 0;
  private int clipY = 0;
  /**
   * Layout size for the panel, title and dividers, kept apart from GameCanvas.width and height,
   * which place the soft-key icons.
   */
  public int screenWidth = 240;
  public int screenHeight = 320;
  private Image background;
  private Image divider;
  private Image panelImage;
  private Image backIcon;
  private Image uploadIcon;
  private Image confirmIcon;
  private Image cancelIcon;
  /**
   * Word-wrapped message box painted over any page while dialogVisible is true; its text is
   * swapped to messages[0], [1] or [2] as the page changes.
   */
  private MenuBox dialog;
  /**
   * Indexed in step with the page: entry 0 on entering page 0, entry 1 on entering page 1, entry 2
   * after a successful send.
   */
  public String[] messages = {
      "免费上传QQ游戏积分(不含通信费)，挑战QQ手游PK台，前50名有机会赢取丰厚礼品，更可PK榜主，赢取N73、PSP等大奖！",
      "请输入您的QQ号参与QQ游戏积分榜排名。", "恭喜您，积分已成功上传！"};
  /**
   * Indexed directly by state, so state must stay between 0 and 2.
   */
  public String[] titles = { "QQ游戏积分", "输入QQ号", "QQ手游PK台" };
  /**
   * 当前结果状态 0:分数确认页 1:输入QQ号页 2:上传成功页
   */
  public int state = 0;

  /**
   * 四个得分标签
   */
  public String[] labels = { "本次得分", "本关最高分", "累计最高分", "QQ游戏积分" };
  /**
   * Starts with one zero per label. setScores replaces the array, paint prints as many values as
   * it holds, and page 1 reads index 3, so a replacement needs at least four entries.
   */
  public int[] scores = new int[labels.length];
  /**
   * Counts paints of page 1; the caret shows when the count mod 4 is 2 or 3, e.g. shown on 2 and
   * 3, hidden on 4 and 5.
   */
  public int blinkTick = 0;
  public boolean dialogVisible = false;
  /**
   * Digits typed on page 1, capped at 13 by handleKey; setScores does not clear them, so they
   * remain for the next visit to the page.
   */
  public StringBuffer input = new StringBuffer();

  /**
   * Upload text built by buildUploadCode and sent by submitScore.
   */
  public String content = "";

  public boolean uploadSuccess = false;
  /**
   * Set by handleKey on page 1 and cleared by submitScore after one attempt.
   */
  public boolean uploadPending = false;

  public ScoreUploadScreen(GameCanvas canvas) {
    this.canvas = canvas;
    background = ImageLoader.load("/image/UI/fm.png");
    divider = ImageLoader.load("/image/UI/LINE2.png");
    panelImage = ImageLoader.load("/image/UI/ba.png");
    backIcon = ImageLoader.load("/image/UI/back2.png");
    uploadIcon = ImageLoader.load("/image/UI/upload.png");
    confirmIcon = ImageLoader.load("/image/UI/confirm.png");
    cancelIcon = ImageLoader.load("/image/UI/cancel.png");
    dialog = new MenuBox();
    dialog.framed = false;
    dialog.width = 179;
    dialog.setLineGap(7);
    dialog.setText(messages[0]);
  }

  /**
   * 设置分数(请按此顺序设置) 本次得分, 本关最高分, 累计最高分, QQ游戏积分
   */
  public final void setScores(int[] newScores) {
    this.state = 0;
    // The caller's array is kept by reference, so later changes to it show on screen.
    this.scores = newScores;
    this.blinkTick = 0;
    dialog.setText(messages[0]);
    // The opening message covers page 0 and must be dismissed before page keys take effect.
    dialogVisible = true;
  }

  public final void paint(Graphics g) {
    int i;
    g.setColor(0, 0, 0);
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    // A 220x260 panel centred on the layout width: with width 240, (240 - 220) >> 1 gives x 10,
    // and y is 10.
    GameCanvas.drawPanel(g, 220, 260, 60, 60, screenWidth - 220 >> 1,
        10, panelImage);
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

    g.drawImage(divider, screenWidth >> 1, 35, Graphics.TOP | Graphics.HCENTER);
    g.drawImage(divider, screenWidth >> 1, 190, Graphics.TOP | Graphics.HCENTER);

    g.setColor(172, 114, 94);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.drawString(this.titles[state], screenWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
    // The title is clipped to the layout size; the page body then uses a clip starting at clipX,
    // clipY.
    g.setClip(clipX, clipY, GameCanvas.width, GameCanvas.height);
    g.setColor(172, 114, 94);
    switch (state) {
    case 0:
      g.setColor(172, 114, 94);

      // Rows start at y 60 and step by the font height, e.g. a 16-pixel font gives rows at 60, 76,
      // 92 and 108; labels sit at x 20 and scores are right-aligned at screenWidth - 20 on the
      // same rows.
      for (i = 0; i < this.labels.length; i++) {

        g.drawString(this.labels[i], 20, 20 + 40 + i * font.getHeight(),
            0);
      }
      for (i = 0; i < this.scores.length; i++) {

        g.drawString(String.valueOf(this.scores[i]),
            screenWidth - 20, 20 + 40 + i * font.getHeight(),
            Graphics.RIGHT | Graphics.TOP);
      }
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.drawImage(this.backIcon, GameCanvas.width - 3,
          GameCanvas.height - 12, Graphics.RIGHT
              | Graphics.BOTTOM);
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.drawImage(this.uploadIcon, 3, GameCanvas.height
          - 12, Graphics.BOTTOM | Graphics.LEFT);
      break;
    case 1:
      // The top of the input panel, e.g. height 320 gives 140, with the digits at 150.
      int top = GameCanvas.height / 2 - 20;
      GameCanvas.drawPanel(g, GameCanvas.width - 20, 40, 60, 60,
          10, top, panelImage);
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      // Incremented once per paint, so the blink speed follows the frame rate.
      this.blinkTick++;

      g.drawString(this.input.toString(), 16, top + 10, 0);
      if (this.blinkTick % 4 == 2 || this.blinkTick %
          4 == 3)
        g.drawString("|", 16 + font.stringWidth
            (this.input.toString()), top + 10, 0);
      g.drawImage(this.cancelIcon, GameCanvas.width - 3,
          GameCanvas.height - 12, Graphics.RIGHT
              | Graphics.BOTTOM);
      g.drawImage(this.confirmIcon, 3, GameCanvas.height
          - 12, Graphics.BOTTOM | Graphics.LEFT);
      break;
    case 2:
      g.setColor(172, 114, 94);
      g.drawString("可查看自己的", GameCanvas.width >> 1,
          60, Graphics.TOP
              | Graphics.HCENTER);
      g.drawString("QQ游戏积分排名", GameCanvas.width >> 1, 80,
          Graphics.TOP | Graphics.HCENTER);
      g.setColor(172, 255, 255);
      g.drawString("点击进入", GameCanvas.width >> 1, 100,
          Graphics.TOP | Graphics.HCENTER);
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.drawImage(this.confirmIcon, 3, GameCanvas.height
          - 12, Graphics.BOTTOM | Graphics.LEFT);
      g.drawImage(this.backIcon, GameCanvas.width - 3,
          GameCanvas.height - 12, Graphics.RIGHT
              | Graphics.BOTTOM);
      break;
    }
    // Drawn last so the dialog hides the page, over a fresh copy of the large panel.
    if (this.dialogVisible) {
      g.setColor(0, 0, 0);
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      GameCanvas.drawPanel(g, 220, 260, 60, 60, screenWidth - 220 >> 1,
          10, panelImage);

      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.setColor(172, 114, 94);
      // Centred vertically from the dialog's own height, e.g. screen height 320 and box height 100
      // give y 110.
      this.dialog.setPosition(30, (GameCanvas.height - this.dialog.height) / 2);
      this.dialog.paint(g);
    }
  }

  public final void handleKey(int key) {
    // While the dialog is open every key stops here: confirm, cancel or FIRE only close it, and UP
    // or DOWN move the cursor without changing the page.
    if (this.dialogVisible) {
      if (key == GameCanvas.cancelKey) {
        this.dialogVisible = false;
        return;
      }
      if (key == GameCanvas.confirmKey) {
        this.dialogVisible = false;
        return;
      }
      int gameAction = canvas.getGameAction(key);
      if (gameAction == Canvas.DOWN) {
        moveCursor(1);
      } else if (gameAction == Canvas.UP) {
        moveCursor(-1);
      } else if (gameAction == Canvas.FIRE) {
        this.dialogVisible = false;
      }
      return;
    }
    switch (state) {
    case 0:
      if (key == GameCanvas.cancelKey) {
        // Cancel on page 0 hands control to whatever state GameCanvas.returnState holds.
        GameCanvas.state = GameCanvas.returnState;
      } else if (key == GameCanvas.confirmKey) {
        // Confirm moves to the number page, which opens with its prompt in the dialog.
        this.state = 1;
        dialog.setText(messages[1]);
        dialogVisible = true;
      }
      break;
    case 1:
      if (key == GameCanvas.cancelKey) {
        // The cancel key uploads with "0" as the number and ignores what was typed.
        this.content = buildUploadCode("0", scores[3]);
        System.out.println("content: " + content);
        this.uploadPending = true;
      } else if (key == GameCanvas.confirmKey) {
        // An empty entry becomes the digit 0 in input itself, so the upload text always carries a
        // number field.
        if (this.input.length() == 0)
          this.input.append(0);

        this.content = buildUploadCode(this.input.toString(), scores[3]);

        // Nothing is sent yet; the upload happens the next time submitScore runs.
        this.uploadPending = true;

        System.out.println("content: " + content);
      } else {
        // Each digit key appends its digit only while fewer than 13 are held, so a 14th press is
        // ignored.
        switch (key) {
        case -8: // 清除键
          if (this.input.length() != 0) this.input.deleteCharAt(this.input.length() - 1);
          break;

        case Canvas.KEY_NUM0:
          if (this.input.length() < 13) this.input.append(0);
          break;

        case Canvas.KEY_NUM1:
          if (this.input.length() < 13)  this.input.append(1);
          break;

        case Canvas.KEY_NUM2:
          if (this.input.length() < 13) this.input.append(2);
          break;

        case Canvas.KEY_NUM3:
          if (this.input.length() < 13) this.input.append(3);
          break;

        case Canvas.KEY_NUM4:
          if (this.input.length() < 13) this.input.append(4);
          break;

        case Canvas.KEY_NUM5:
          if (this.input.length() < 13) this.input.append(5);
          break;

        case Canvas.KEY_NUM6:
          if (this.input.length() < 13) this.input.append(6);
          break;

        case Canvas.KEY_NUM7:
          if (this.input.length() < 13) this.input.append(7);
          break;

        case Canvas.KEY_NUM8:
          if (this.input.length() < 13) this.input.append(8);
          break;

        case Canvas.KEY_NUM9:
          if (this.input.length() < 13) this.input.append(9);
          break;
        }

        // 数字键4不作为左键退格处理
        if (key == Canvas.KEY_NUM4) {
          return;
        }
        // Any other key whose game action is LEFT removes the last digit, like the -8 key above.
        switch (canvas.getGameAction(key)) {
        case Canvas.LEFT:
          if (this.input.length() != 0) this.input.deleteCharAt(this.input.length() - 1);
          break;
        }
      }
      break;
    case 2:
      if (key == GameCanvas.cancelKey) {
        GameCanvas.state = GameCanvas.returnState;
      } else if (key == GameCanvas.confirmKey)
        try {
          canvas.midlet.platformRequest("http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile");
        } catch (ConnectionNotFoundException e1) {
          e1.printStackTrace();
        }
      break;
    }
  }

  /**
   * Does nothing unless an upload is queued. The pending flag is cleared on every path, so each
   * queued upload is tried at most once. Only a true result from sendSms moves to page 2 and
   * shows the success message.
   */
  public final void submitScore() {
    if (uploadPending) {
      try {
        // If sendSms throws, uploadSuccess is set false, so the page and dialog stay unchanged and
        // only the trace is printed.
        uploadSuccess = GameCanvas.sendSms("1066170046", this.content);
      } catch (Exception e) {
        this.uploadPending = false;
        uploadSuccess = false;
        e.printStackTrace();
      }
      if (uploadSuccess) {
        dialog.setText(messages[2]);
        state = 2;
        dialogVisible = true;
        uploadPending = false;
      }
      uploadPending = false;
    }
  }

  /**
   * Builds space-separated fields: three fixed numbers, the given number, the score, a
   * four-character check code, then '#' and a fixed suffix. For example, number "0" and score 120
   * give "66 27 2 0 120 " followed by the code.
   */
  private static String buildUploadCode(String qq, int score) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(66);
    buffer.append(" ");
    buffer.append(27);
    buffer.append(" ");
    buffer.append(2);
    buffer.append(" ");
    buffer.append(qq);
    buffer.append(" ");
    buffer.append(score);
    buffer.append(" ");
    String verifyCode = new CodeHasher().hash(String.valueOf(score));
    System.out.println("verifyCode: " + verifyCode);
    // Keeps the first two and last two characters of the hash of the score text, e.g. a hash
    // "1a2b3c" becomes "1a3c" and then "1A3C". A hash shorter than two characters would make
    // substring throw.
    verifyCode = verifyCode.substring(0, 2) + verifyCode.substring(verifyCode.length() - 2);
    System.out.println("verifyCode: " + verifyCode);
    buffer.append(verifyCode.toUpperCase());
    buffer.append("#");
    buffer.append("Z600");
    return buffer.toString();
  }

  /**
   * Moves the cursor by one and clamps it to 0 through 5; any argument other than 1 counts as a
   * step toward 0.
   */
  private void moveCursor(int i) {
    if (i == 1) {
      if (this.cursor >= 5)
        return;
      this.cursor++;
    } else {
      if (this.cursor == 0)
        return;
      this.cursor--;
    }
  }
}
