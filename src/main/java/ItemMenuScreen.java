/*
 * Shows a list of three boosts that are bought by sending an SMS. handleKey moves the selection,
 * and FIRE opens a detail overlay that shows the option's description in a MenuBox. Confirm in the
 * overlay only sets pending. applyItem then sends the request, and on success it changes the game
 * totals and shows the option's message. showingDetail, pending and applied carry state between
 * these calls. Cancel on the list resets menu counters and sets GameCanvas.state to returnState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenuScreen {
    private GameCanvas game;

    private MenuBox menu;

    /**
     * Used for centring the panel, the title clips and the lines. canvasWidth and canvasHeight are
     * used for the full-screen clips.
     */
    public int screenWidth = 240;

    public int screenHeight = 320;

    private Image backgroundImage;

    private Image lineImage;

    private Image textImage;

    private Image backImage;

    /**
     * options, descriptions and messages are index-aligned by selectedIndex, and applyItem's
     * switch handles indexes 0 to 2.
     */
    public String[] options = new String[] { "减少逃跑", "激活属性点", "激活金钱" };

    public String[] descriptions = new String[] { "怪物逃跑太多,可清除逃跑数[SAMPLE分享]",
                                                 "可以得到4点属性加点[SAMPLE分享]", "可以获得400金币[SAMPLE分享]" };

    public String[] messages = new String[] { "清除成功，请继续游戏", "您的属性加点已经激活，请继续游戏",
                                             "您的金币已经激活，请继续游戏" };

    public int selectedIndex = 0;

    public Font font = Font.getDefaultFont();

    /**
     * Set by a successful send. While it is true in the overlay, confirm and cancel both just
     * close it.
     */
    public boolean applied = false;

    /**
     * Set by confirm in the overlay and cleared on every applyItem pass that finds it set.
     */
    public boolean pending = false;

    public boolean showingDetail = false;

    private Image confirmImage;

    private Image cancelImage;

    public ItemMenuScreen(GameCanvas game) {
        this.game = game;
        this.backgroundImage = ImageLoader.load("/image/UI/ba2.png");
        this.lineImage = ImageLoader.load("/image/UI/LINE.png");
        this.textImage = ImageLoader.load("/image/UI/text02.png");
        this.backImage = ImageLoader.load("/image/UI/back.png");
        this.confirmImage = ImageLoader.load("/image/UI/confirm.png");
        this.cancelImage = ImageLoader.load("/image/UI/cancel.png");
        this.menu = new MenuBox();
        this.menu.framed = false;
        this.menu.width = 179;
        this.menu.setLineGap(7);
        this.menu.setText("注意在游戏中左软键可以呼叫加点菜单以提高整体效果。\\");
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        g.drawImage(this.backImage, GameCanvas.canvasWidth - 4, GameCanvas.canvasHeight - 1,
            Graphics.RIGHT | Graphics.BOTTOM);
        GameCanvas.drawPanel(g, 220, 240, 90, 90, (this.screenWidth - 220) >> 1, 10,
            this.backgroundImage);
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        // Options are centred horizontally at 20-pixel steps from y 60, with the selected one
        // drawn brighter.
        for (int i = 0; i < this.options.length; i++) {
            if (i == this.selectedIndex) {
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0xAAAAAA);
            }
            g.drawString(this.options[i], GameCanvas.canvasWidth / 2
                             - this.font.stringWidth(this.options[i]) / 2,
                60 + i * 20, 0);
        }
        // Each clip rectangle and image offset pair exposes one fixed region of textImage, so
        // changing the image layout means changing both.
        g.setClip((this.screenWidth >> 1) - 20 - 10, 20, 10, 13);
        g.drawImage(this.textImage, (this.screenWidth >> 1) - 186 - 52 - 26
                        - 30, 20, Graphics.TOP | Graphics.LEFT);
        g.setClip((this.screenWidth >> 1) - 18, 20, 36, 13);
        g.drawImage(this.textImage, (this.screenWidth >> 1) - 132, 7,
            Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.lineImage, this.screenWidth >> 1, 35,
            Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.lineImage, this.screenWidth >> 1, 150,
            Graphics.TOP | Graphics.HCENTER);
        // The overlay redraws the background and panel over the list, then draws the MenuBox
        // centred vertically by its height.
        if (this.showingDetail) {
            g.setColor(0, 0, 0);
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            g.drawImage(this.backImage, GameCanvas.canvasWidth - 4, GameCanvas.canvasHeight - 1,
                Graphics.RIGHT | Graphics.BOTTOM);
            GameCanvas.drawPanel(g, 220, 240, 90, 90, (this.screenWidth - 220) >> 1,
                10, this.backgroundImage);
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            this.menu.setPosition(30, (GameCanvas.canvasHeight - this.menu.height) / 2);
            this.menu.paint(g);
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            g.drawImage(this.cancelImage, GameCanvas.canvasWidth - 3,
                GameCanvas.canvasHeight - 12 + 10, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(this.confirmImage, 3, GameCanvas.canvasHeight - 12 + 10,
                Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void handleKey(int keyCode) {
        // While the overlay is shown, every key is consumed here and list navigation is blocked.
        if (this.showingDetail) {
            if (this.applied) {
                if (keyCode == GameCanvas.cancelKey) {
                    this.showingDetail = false;
                    this.applied = false;
                } else if (keyCode == GameCanvas.confirmKey) {
                    this.showingDetail = false;
                    this.applied = false;
                }
            } else {
                if (keyCode == GameCanvas.cancelKey) {
                    this.showingDetail = false;
                } else if (keyCode == GameCanvas.confirmKey) {
                    this.pending = true;
                }
            }
            return;
        }
        // Cancel on the list leaves the screen. It zeroes MenuBox.currentLine and menuCounter and
        // sets game.lastTime to the current time before switching state.
        if (keyCode == GameCanvas.cancelKey) {
            MenuBox.currentLine = 0;
            GameCanvas.menuCounter = 0;
            this.game.lastTime = System.currentTimeMillis();
            GameCanvas.state = GameCanvas.returnState;
            return;
        }
        int action = this.game.getGameAction(keyCode);
        if (action == Canvas.DOWN) {
            // Selection wraps around: DOWN from 2 goes to 0 and UP from 0 goes to 2.
            this.selectedIndex = (this.selectedIndex + 1) % this.options.length;
        } else if (action == Canvas.UP) {
            this.selectedIndex--;
            if (this.selectedIndex < 0)
                this.selectedIndex = this.options.length - 1;
        } else if (action == Canvas.FIRE) {
            this.menu.setText(this.descriptions[this.selectedIndex]);
            this.showingDetail = true;
        }
    }

    public final void applyItem() {
        // Nothing happens until confirm has set pending.
        if (this.pending) {
            try {
                // Option 0 uses slot 2 or 3 by escapeToggle and flips it; options 1 and 2 share
                // slot 0 or 1 by channelToggle and flip it, so each next request uses the other
                // slot.
                if (this.selectedIndex == 0 ? GameCanvas.escapeToggle : GameCanvas.channelToggle) {
                    if (this.selectedIndex == 0) {
                        this.applied = GameCanvas.sendSms(
                            GameCanvas.requestTargets[2], GameCanvas.requestContents[2]);
                        GameCanvas.escapeToggle = !GameCanvas.escapeToggle;
                    } else {
                        this.applied = GameCanvas.sendSms(GameCanvas.requestTargets[0],
                            GameCanvas.requestContents[0]);
                        GameCanvas.channelToggle = !GameCanvas.channelToggle;
                    }
                } else {
                    if (this.selectedIndex == 0) {
                        this.applied = GameCanvas.sendSms(
                            GameCanvas.requestTargets[3], GameCanvas.requestContents[3]);
                        GameCanvas.escapeToggle = !GameCanvas.escapeToggle;
                    } else {
                        this.applied = GameCanvas.sendSms(GameCanvas.requestTargets[1],
                            GameCanvas.requestContents[1]);
                        GameCanvas.channelToggle = !GameCanvas.channelToggle;
                    }
                }
            } catch (Exception ex) {
                this.pending = false;
                ex.printStackTrace();
            }
            // Applies the boost on success. For example, an escapedCount of 12 minus 20 is clamped
            // to 0.
            if (this.applied) {
                switch (this.selectedIndex) {
                case 0 :
                    GameCanvas.escapedCount -= 20;
                    if (GameCanvas.escapedCount < 0)
                        GameCanvas.escapedCount = 0;
                    break;
                case 1 :
                    GameCanvas.attributePoints += 4;
                    break;
                case 2 :
                    GameCanvas.gold += 400;
                    break;
                }
                // The success message replaces the description. applied stays true, so the next
                // confirm or cancel closes the overlay.
                this.menu.setText(this.messages[this.selectedIndex]);
                this.pending = false;
                this.game.refresh();
            }
            // pending is cleared whatever the outcome, so a failed send needs another confirm.
            this.pending = false;
        }
    }
}
