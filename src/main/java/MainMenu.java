/*
 * Runs the game's main menu: it draws a three-row main list, a submenu of either four rows
 * (difficulty, when GameCanvas.gameMode is 1) or six rows (maps otherwise), a loading strip and an
 * unlock dialog. It also turns key presses into selection changes and request flags. The canvas
 * owner is expected to call handleKey for input, paint to draw and update once per tick. handleKey
 * only sets fields such as subIndex, showingDialog, smsPending, startRequested and
 * continueRequested. update acts on those fields by sending the unlock message, saving the record,
 * or calling canvas.startGame or canvas.continueGame, and paint reads the same fields to pick what
 * to draw.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
    /**
     * Canvas that supplies key-to-action mapping and the loadRecord, saveRecord, startGame and
     * continueGame calls.
     */
    private GameCanvas canvas;
    private Image frameImage;
    private Image titleImage;
    private Image lockImage;
    private Image labelImage;
    private Image separatorImage;
    private Image panelImage;
    private Image arrowImage;
    private Image loadingImage;
    private Image loadingBarImage;
    private Image loadingBarEdgeImage;
    private Image difficultyImage;
    private Image mapNameImage;
    /**
     * Zero means the three-row main list is active; 1 to 4 (gameMode 1) or 1 to 6 (other modes) is
     * the highlighted submenu row, and the last row in each case is the back entry.
     */
    public int subIndex = 0;
    /**
     * Top edge of the submenu panel; every submenu row, arrow and separator is placed relative to
     * it.
     */
    public int panelY = 146;
    /**
     * Layout width used for centring menu art; full-screen clips and the loading and dialog code
     * use GameCanvas.screenWidth and GameCanvas.screenHeight instead.
     */
    public int screenWidth = 240;
    public int screenHeight = 320;
    /**
     * Vertical shift added to every main-list element and to the title strip.
     */
    public int yOffset = 32;
    public int textWidth = 53;
    public int textHeight = 13;
    /**
     * Width in pixels of the revealed part of the loading bar; paint adds 12 on each call while
     * loading, and only the constructor resets it.
     */
    public static int loadingProgress;
    /**
     * Highlighted row of the main list, kept between 0 and 2 by the wrap-around in handleKey.
     */
    private int mainIndex = 0;
    /**
     * Static so that the flag outlives any one menu object; set by handleKey and cleared by update
     * when it starts the game.
     */
    public static boolean startRequested = false;
    public static boolean continueRequested = false;
    /**
     * True only while update is inside canvas.startGame or canvas.continueGame, so a repaint that
     * happens during that call shows the loading screen.
     */
    private boolean loading = false;
    public ProgressBar progressBar;
    public String deathModeText = "挑战极限，挑战恐惧死亡模式，永久开启游戏死亡模式[GUILTY分享]";
    public String clearedText = "您的关卡已经开通，请继续游戏";
    /**
     * True once the unlock message has been sent, or when the saved record already marks the game
     * as unlocked; it switches the dialog text and changes what the dialog keys do.
     */
    public boolean smsSuccess = false;
    /**
     * Set by the dialog's confirm key and consumed on the next update, which performs the send
     * outside key handling.
     */
    public boolean smsPending = false;
    /**
     * While true, handleKey gives every key to the dialog and paint draws the dialog over the
     * menu.
     */
    public boolean showingDialog = false;
    private MenuBox messageBox;
    private Image confirmImage;
    private Image cancelImage;

    /**
     * Loads every UI image and sets up the progress bar and the dialog box. It then reads the
     * saved record so that the dialog text matches the stored unlock state.
     */
    public MainMenu(GameCanvas canvas) {
        this.canvas = canvas;
        // Three RGB triples followed by three sizing values; progressBar.width is later used to
        // centre the bar horizontally.
        progressBar = new ProgressBar(new int[]{255, 255, 255}, new int[3], new int[]{248, 210, 30}, 150, 5, 100);
        separatorImage = ImageLoader.load("/image/UI/LINE2.png");
        frameImage = ImageLoader.load("/image/UI/fm.png");
        titleImage = ImageLoader.load("/image/UI/TEXT01.png");
        lockImage = ImageLoader.load("/image/UI/lasuo.png");
        labelImage = ImageLoader.load("/image/UI/text03.png");
        panelImage = ImageLoader.load("/image/UI/ba.png");
        arrowImage = ImageLoader.load("/image/UI/jt.png");
        loadingImage = ImageLoader.load("/image/UI/loading.png");
        loadingBarImage = ImageLoader.load("/image/UI/L1.png");
        loadingBarEdgeImage = ImageLoader.load("/image/UI/L2.png");
        difficultyImage = ImageLoader.load("/image/UI/hard.png");
        mapNameImage = ImageLoader.load("/image/UI/mapname.png");
        // Resets the shared static counter so each new menu starts its loading bar empty.
        loadingProgress = 0;
        messageBox = new MenuBox();
        messageBox.framed = false;
        messageBox.width = 179;
        messageBox.setLineGap(7);
        // Must run before GameCanvas.unlocked is read below, since the record is what sets it at
        // start-up.
        this.canvas.loadRecord();
        if (GameCanvas.unlocked) {
            smsSuccess = true;
            smsPending = false;
        } else {
            smsSuccess = false;
            smsPending = false;
        }
        // The message box keeps this text until update changes it after a successful send.
        if (smsSuccess) {
            messageBox.setText(clearedText);
        } else {
            messageBox.setText(deathModeText);
        }
        confirmImage = ImageLoader.load("/image/UI/confirm.png");
        cancelImage = ImageLoader.load("/image/UI/cancel.png");
    }

    /**
     * Paints either the main list (subIndex 0) or the active submenu, then the loading screen and
     * the dialog on top when their flags are set. Each label is one cell of a larger image: a clip
     * rectangle frames the cell, and the draw position is shifted so the wanted cell lands inside
     * it.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // In this block and the main-list block below, `a - b >> 1` parses as `(a - b) >> 1`,
        // because subtraction binds tighter than the shift.
        if (subIndex != 0) {
            graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(screenWidth - textWidth >> 1, 80 + yOffset, textWidth, textHeight);
            // Selects one title cell from a horizontal strip: with width 240, textWidth 53 and
            // MenuScreen.selected 2, the clip starts at x 93 and the image is drawn at 93 - 106 =
            // -13, so image columns 106 to 158 show.
            graphics.drawImage(titleImage, (screenWidth - textWidth >> 1) - MenuScreen.selected * textWidth, 80 + yOffset, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(lockImage, (screenWidth >> 1) - 30, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
            // Mode 1 shows a 4-row difficulty panel; any other mode shows a 6-row map panel.
            if (GameCanvas.gameMode == 1) {
                GameCanvas.drawPanel(graphics, 100, 100, 60, 60, screenWidth - 100 >> 1, panelY, panelImage);
                graphics.setClip((screenWidth >> 1) - 25, panelY + 6, 49, 13);
                // The first line sits above the selectable rows and is always drawn from the top
                // band of the image.
                graphics.drawImage(difficultyImage, (screenWidth >> 1) + 71 - 24, panelY + 6, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 16, panelY + 7 + 19, 31, 13);
                // Unselected rows draw the image 13 pixels higher, so the clip shows the image's
                // second 13-pixel band; the selected row is redrawn in the switch below at the
                // unshifted y, which shows the top band instead.
                graphics.drawImage(difficultyImage, (screenWidth >> 1) + 71 - 64, panelY + 7 + 19 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 16, panelY + 7 + 38, 31, 13);
                graphics.drawImage(difficultyImage, (screenWidth >> 1) + 71 - 95, panelY + 7 + 38 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 16, panelY + 7 + 57, 31, 13);
                graphics.drawImage(difficultyImage, (screenWidth >> 1) + 71 - 126, panelY + 7 + 57 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 18, panelY + 7 + 76, 37, 13);
                graphics.drawImage(labelImage, (screenWidth >> 1) + 24, panelY + 7 + 76 - 13, Graphics.TOP | Graphics.HCENTER);
                // Overdraws only the highlighted row: it adds the arrow and repaints that row's
                // cell from the top band.
                switch (subIndex) {
                    case 1:
                        // The arrow's y is panelY + 10 + subIndex * 18: for row 2 that gives 146 +
                        // 10 + 36 = 192, one pixel below the row's text at 146 + 7 + 38 = 191.
                        graphics.setClip((screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 16, panelY + 7 + 19, 31, 13);
                        graphics.drawImage(difficultyImage, (screenWidth >> 1) + 71 - 64, panelY + 7 + 19, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        graphics.setClip((screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 16, panelY + 7 + 38, 31, 13);
                        graphics.drawImage(difficultyImage, (screenWidth >> 1) + 71 - 95, panelY + 7 + 38, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        graphics.setClip((screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 16, panelY + 7 + 57, 31, 13);
                        graphics.drawImage(difficultyImage, (screenWidth >> 1) + 71 - 126, panelY + 7 + 57, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 4:
                        graphics.setClip((screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11, panelY + 10 + subIndex * 18, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 18, panelY + 7 + 76, 37, 13);
                        graphics.drawImage(labelImage, (screenWidth >> 1) + 24, panelY + 7 + 76, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                // Draws four separators 19 pixels apart, at panelY + 22 to panelY + 79; the clip
                // limits each one to the 84 pixels around the centre.
                for (int row = 1; row < 5; row++) {
                    graphics.setClip((screenWidth >> 1) - 42, 0, 84, screenHeight);
                    graphics.drawImage(separatorImage, screenWidth >> 1, panelY + 3 + row * 19, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                // The map panel is 140 tall instead of 100 to fit six rows at the same 19-pixel
                // spacing.
                GameCanvas.drawPanel(graphics, 100, 140, 60, 60, screenWidth - 100 >> 1, panelY, panelImage);
                graphics.setClip((screenWidth >> 1) - 25, panelY + 6, 49, 13);
                // Each map name is a different-width cell of one strip, so the horizontal shift is
                // 155 minus the sum of the widths of the earlier cells (49, 55, 55, 43, 54) and
                // half the current cell's width.
                graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 24, panelY + 6, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 28, panelY + 7 + 19, 55, 13);
                graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 27, panelY + 7 + 19 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 28, panelY + 7 + 38, 55, 13);
                graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 27, panelY + 7 + 38 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 22 - 6, panelY + 7 + 57, 43, 13);
                graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 55 - 21 - 6, panelY + 7 + 57 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 27, panelY + 7 + 76, 54, 13);
                graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 55 - 43 - 27, panelY + 7 + 76 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 28, panelY + 7 + 95, 55, 13);
                graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 55 - 43 - 54 - 27, panelY + 7 + 95 - 13, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip((screenWidth >> 1) - 18, panelY + 7 + 114, 37, 13);
                graphics.drawImage(labelImage, (screenWidth >> 1) + 24, panelY + 7 + 114 - 13, Graphics.TOP | Graphics.HCENTER);
                switch (subIndex) {
                    case 1:
                        // Map-panel arrows use a 19-pixel step from panelY + 8 and sit 4 pixels
                        // further left than in the difficulty panel; the back row in case 6 omits
                        // that extra 4.
                        graphics.setClip((screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 28, panelY + 7 + 19, 55, 13);
                        graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 27, panelY + 7 + 19, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        graphics.setClip((screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 28, panelY + 7 + 38, 55, 13);
                        graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 27, panelY + 7 + 38, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        graphics.setClip((screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 22 - 6, panelY + 7 + 57, 43, 13);
                        graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 55 - 21 - 6, panelY + 7 + 57, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 4:
                        graphics.setClip((screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 27, panelY + 7 + 76, 54, 13);
                        graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 55 - 43 - 27, panelY + 7 + 76, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 5:
                        graphics.setClip((screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11 - 4, panelY + 8 + subIndex * 19, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 28, panelY + 7 + 95, 55, 13);
                        graphics.drawImage(mapNameImage, (screenWidth >> 1) + 155 - 49 - 55 - 55 - 43 - 54 - 27, panelY + 7 + 95, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 6:
                        graphics.setClip((screenWidth >> 1) - 24 - 11, panelY + 8 + subIndex * 19, 9, 11);
                        graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11, panelY + 8 + subIndex * 19, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip((screenWidth >> 1) - 18, panelY + 7 + 114, 37, 13);
                        graphics.drawImage(labelImage, (screenWidth >> 1) + 24, panelY + 7 + 114, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                // Six separators for the six map rows.
                for (int row = 1; row < 7; row++) {
                    graphics.setClip((screenWidth >> 1) - 42, 0, 84, screenHeight);
                    graphics.drawImage(separatorImage, screenWidth >> 1, panelY + 3 + row * 19, Graphics.TOP | Graphics.HCENTER);
                }
            }
        } else {
            graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(screenWidth - textWidth >> 1, 80 + yOffset, textWidth, textHeight);
            graphics.drawImage(titleImage, (screenWidth - textWidth >> 1) - MenuScreen.selected * textWidth, 80 + yOffset, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(lockImage, (screenWidth >> 1) - 30, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
            // The main list: a 60-pixel-tall panel holding three labels cut from labelImage, with
            // two separators between them.
            GameCanvas.drawPanel(graphics, 100, 60, 60, 60, screenWidth - 100 >> 1, 114 + yOffset, panelImage);
            graphics.setClip((screenWidth >> 1) - 24, 119 + yOffset, 48, 13);
            // Unselected main-list labels are drawn 13 pixels above their clip (106 against 119),
            // which shows the lower band of the label image.
            graphics.drawImage(labelImage, (screenWidth >> 1) + 128, 106 + yOffset, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip((screenWidth >> 1) - 31, 137 + yOffset, 62, 13);
            graphics.drawImage(labelImage, (screenWidth >> 1) + 73, 124 + yOffset, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip((screenWidth >> 1) - 18, 155 + yOffset, 37, 13);
            graphics.drawImage(labelImage, (screenWidth >> 1) + 24, 142 + yOffset, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip((screenWidth >> 1) - 42, 0, 84 + yOffset, screenHeight);
            graphics.drawImage(separatorImage, screenWidth >> 1, 134 + yOffset, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip((screenWidth >> 1) - 42, 0, 84 + yOffset, screenHeight);
            graphics.drawImage(separatorImage, screenWidth >> 1, 152 + yOffset, Graphics.TOP | Graphics.HCENTER);
            // The arrow sits 11 pixels left of the highlighted label's clip, so its x follows each
            // label's half-width (24, 31 or 18).
            switch (mainIndex) {
                case 0:
                    // Arrow y is 120 + mainIndex * 18 + yOffset: with yOffset 32, row 1 gives 170,
                    // next to the label clip at 137 + 32 = 169.
                    graphics.setClip((screenWidth >> 1) - 24 - 11, 120 + mainIndex * 18 + yOffset, 9, 11);
                    graphics.drawImage(arrowImage, (screenWidth >> 1) - 24 - 11, 120 + mainIndex * 18 + yOffset, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip((screenWidth >> 1) - 24, 119 + yOffset, 48, 13);
                    graphics.drawImage(labelImage, (screenWidth >> 1) + 128, 119 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    graphics.setClip((screenWidth >> 1) - 31 - 11, 120 + mainIndex * 18 + yOffset, 9, 11);
                    graphics.drawImage(arrowImage, (screenWidth >> 1) - 31 - 11, 120 + mainIndex * 18 + yOffset, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip((screenWidth >> 1) - 31, 137 + yOffset, 62, 13);
                    graphics.drawImage(labelImage, (screenWidth >> 1) + 73, 137 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    graphics.setClip((screenWidth >> 1) - 18 - 11, 120 + mainIndex * 18 + yOffset, 9, 11);
                    graphics.drawImage(arrowImage, (screenWidth >> 1) - 18 - 11, 120 + mainIndex * 18 + yOffset, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip((screenWidth >> 1) - 18, 155 + yOffset, 37, 13);
                    graphics.drawImage(labelImage, (screenWidth >> 1) + 24, 155 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    break;
            }
        }
        // Drawn after the menu, so the black fill covers everything painted before it, including
        // the progress bar.
        if (loading) {
            progressBar.setPosition((GameCanvas.screenWidth - progressBar.width) / 2, GameCanvas.screenHeight / 2);
            progressBar.paint(graphics);
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.drawImage(loadingImage, screenWidth >> 1, GameCanvas.screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.drawImage(loadingBarImage, screenWidth >> 1, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            // Grows the visible bar by 12 pixels per paint: after five paints the clip is 60
            // pixels wide, so the left 60 pixels of the bar image show.
            loadingProgress += 12;
            graphics.setClip(0, 0, loadingProgress, GameCanvas.screenHeight);
            // The bar image is anchored at (screenWidth - 132) >> 1, which is 54 for width 240,
            // while the clip counts from x 0.
            graphics.drawImage(loadingBarEdgeImage, screenWidth - 132 >> 1, GameCanvas.screenHeight / 2 + 2, Graphics.TOP | Graphics.LEFT);
        }
        // Painted last so that it sits above both the menu and the loading screen.
        if (showingDialog) {
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // A 220 by 260 backing panel: on a 240-wide layout, (240 - 220) >> 1 places it at x
            // 10, with y fixed at 10.
            GameCanvas.drawPanel(graphics, 220, 260, 60, 60, screenWidth - 220 >> 1, 10, panelImage);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Centres the text block vertically from its current height, which can change when
            // update swaps the text.
            messageBox.setPosition(30, (GameCanvas.screenHeight - messageBox.height) / 2);
            messageBox.paint(graphics);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Cancel is drawn bottom-right and confirm bottom-left, matching the two keys
            // handleKey checks while the dialog is up.
            graphics.drawImage(cancelImage, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 12, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(confirmImage, 3, GameCanvas.screenHeight - 12, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Turns one key press into state changes; only game-action UP, DOWN and FIRE matter outside
     * the dialog. Starting or continuing is not done here: the method only sets flags that update
     * acts on.
     */
    public final void handleKey(int keyCode) {
        // While the dialog is open, every key is consumed here and never moves the menu
        // underneath.
        if (showingDialog) {
            // After a successful send, confirm goes straight into the submenu at row 1 and cancel
            // just closes the dialog; both clear smsSuccess.
            if (smsSuccess) {
                if (keyCode == GameCanvas.cancelKey) {
                    showingDialog = false;
                    smsSuccess = false;
                    return;
                } else if (keyCode == GameCanvas.confirmKey) {
                    subIndex = 1;
                    showingDialog = false;
                    smsSuccess = false;
                    return;
                }
            } else {
                // Before unlocking, confirm only queues the send for update; the dialog stays open
                // so its text can change to the success message.
                if (keyCode == GameCanvas.cancelKey) {
                    showingDialog = false;
                    return;
                } else if (keyCode == GameCanvas.confirmKey) {
                    smsPending = true;
                }
            }
            return;
        }
        // Other keys are ignored.
        switch (canvas.getGameAction(keyCode)) {
            // Both directions wrap: the main list cycles 0 to 2, the difficulty rows 1 to 4 and
            // the map rows 1 to 6, so subIndex never returns to 0 through UP or DOWN.
            case Canvas.UP:
                if (subIndex == 0) {
                    if (--mainIndex < 0) {
                        mainIndex = 2;
                        return;
                    }
                } else if (GameCanvas.gameMode == 1) {
                    if (--subIndex < 1) {
                        subIndex = 4;
                        return;
                    }
                } else if (--subIndex < 1) {
                    subIndex = 6;
                    return;
                }
                break;
            case Canvas.DOWN:
                if (subIndex == 0) {
                    if (++mainIndex > 2) {
                        mainIndex = 0;
                        return;
                    }
                } else if (GameCanvas.gameMode == 1) {
                    if (++subIndex > 4) {
                        subIndex = 1;
                        return;
                    }
                } else if (++subIndex > 6) {
                    subIndex = 1;
                    return;
                }
                break;
            // FIRE on the main list either opens the submenu, requests continue or leaves the
            // menu. FIRE inside the submenu applies the row and always returns subIndex to 0.
            case Canvas.FIRE:
                if (subIndex == 0) {
                    // Entering the submenu is free when gameMode is 1. Otherwise it needs
                    // GameCanvas.unlocked; without it the dialog opens instead.
                    if (mainIndex == 0) {
                        if (GameCanvas.gameMode == 1) {
                            subIndex = 1;
                            showingDialog = false;
                            return;
                        } else if (GameCanvas.unlocked) {
                            subIndex = 1;
                            showingDialog = false;
                            return;
                        } else {
                            showingDialog = true;
                            return;
                        }
                    } else if (mainIndex == 1) {
                        // Row 1 sets continueRequested, which update() answers with
                        // canvas.continueGame().
                        startRequested = false;
                        continueRequested = true;
                        return;
                    } else if (mainIndex == 2) {
                        // Resets the highlight to the first row and switches the canvas to state
                        // 3.
                        mainIndex = 0;
                        GameCanvas.state = 3;
                        return;
                    }
                } else if (GameCanvas.gameMode == 1) {
                    // Rows 1 to 3 store difficulty 1 to 3 and request a start; row 4 only goes
                    // back.
                    switch (subIndex) {
                        case 1:
                            GameCanvas.difficulty = 1;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 2:
                            GameCanvas.difficulty = 2;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 3:
                            GameCanvas.difficulty = 3;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 4:
                            subIndex = 0;
                            break;
                        default:
                            break;
                    }
                    // Shared by every row, including the back row, so after a choice the menu
                    // always shows the main list again.
                    subIndex = 0;
                    return;
                } else {
                    // Rows 1 to 5 map to mapId 100 to 104 (row n gives 99 + n) and request a
                    // start; row 6 only goes back.
                    switch (subIndex) {
                        case 1:
                            GameCanvas.mapId = 100;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 2:
                            GameCanvas.mapId = 101;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 3:
                            GameCanvas.mapId = 102;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 4:
                            GameCanvas.mapId = 103;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 5:
                            GameCanvas.mapId = 104;
                            startRequested = true;
                            continueRequested = false;
                            break;
                        case 6:
                            subIndex = 0;
                            break;
                        default:
                            break;
                    }
                    subIndex = 0;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Called once per tick to carry out the work handleKey queued: first a pending unlock send,
     * then a start or continue request. The start and continue calls run synchronously, and the
     * loading flag is raised only for their duration.
     */
    public final void update() {
        if (smsPending) {
            try {
                // Alternates between the two number and message pairs: each completed send flips
                // useFirstSmsChannel, so the next attempt uses the other pair. If sendSms throws,
                // the flip is skipped and the same pair is used again.
                if (GameCanvas.useFirstSmsChannel) {
                    smsSuccess = GameCanvas.sendSms(GameCanvas.smsNumbers[0], GameCanvas.smsMessages[0]);
                    GameCanvas.useFirstSmsChannel = !GameCanvas.useFirstSmsChannel;
                } else {
                    smsSuccess = GameCanvas.sendSms(GameCanvas.smsNumbers[1], GameCanvas.smsMessages[1]);
                    GameCanvas.useFirstSmsChannel = !GameCanvas.useFirstSmsChannel;
                }
                new StringBuffer("hasSendSms").append(smsSuccess).toString();
            } catch (Exception e) {
                smsPending = false;
                e.printStackTrace();
            }
            // On success the new unlock state is saved right away, so the next constructor's
            // loadRecord finds GameCanvas.unlocked set and opens the dialog on the cleared text.
            if (smsSuccess) {
                messageBox.setText(clearedText);
                smsPending = false;
                GameCanvas.unlocked = true;
                canvas.saveRecord();
            }
            // Cleared on every path, so each confirm press triggers at most one send.
            smsPending = false;
        }
        // A start request is checked before a continue request and clears both flags, so a start
        // wins if both are set in the same tick.
        if (startRequested) {
            continueRequested = false;
            startRequested = false;
            loading = true;
            canvas.startGame();
            loading = false;
            return;
        }
        // Reached only when no start was requested in this tick.
        if (continueRequested) {
            continueRequested = false;
            startRequested = false;
            loading = true;
            canvas.continueGame();
            loading = false;
        }
    }
}
