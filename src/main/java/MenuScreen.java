/*
 * Runs a one-row menu of nine options, indices 0 to 8, moved through with the left and right keys,
 * which wrap at both ends. paint draws the background, the current option label and two arrows
 * that step outward and back every five paints. It also counts down the delay that FIRE starts and
 * calls activateOption when the delay ends. activateOption switches screens by setting static
 * GameCanvas fields, or calls into the game object.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	private GameCanvas game;
	public int screenWidth;
	public int menuY;
	public int arrowPhase;
	public int arrowTimer;
	private Image backgroundImage;
	private Image textImage;
	private Image arrowImage;
	/**
	 * Static, so the chosen option survives a new MenuScreen.
	 */
	public static int selected = 0;
	private boolean feedbackActive;
	private int feedbackTimer;
	private Image lookImage;
	private Image qqImage;
	public MenuScreen(GameCanvas game) {
		menuY = 32;
		arrowPhase = 0;
		arrowTimer = 0;
		feedbackActive = false;
		feedbackTimer = 0;
		this.game = game;
		screenWidth = 240;
		loadImages();
	}

	private void loadImages() {
		backgroundImage = ImageLoader.load("/image/UI/fm.png");
		textImage = ImageLoader.load("/image/UI/TEXT01.png");
		arrowImage = ImageLoader.load("/image/UI/jt.png");
		lookImage = ImageLoader.load("/image/UI/look.png");
		qqImage = ImageLoader.load("/image/UI/qq.png");
	}

	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The subtraction binds before the shift: (240 - 53) >> 1 = 93 centres the 53 by 13 label
		// box.
		g.setClip(screenWidth - 53 >> 1, 80 + menuY, 53, 13);
		if (selected == 7) {
			g.drawImage(lookImage, screenWidth - 53 >> 1, 80 + menuY, Graphics.TOP | Graphics.LEFT);
		} else if (selected == 8) {
			// The full-screen clip lets this image draw beyond the 53 by 13 box.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(qqImage, screenWidth - 53 >> 1, 80 + menuY, Graphics.TOP | Graphics.LEFT);
		} else {
			// The label image holds the labels side by side, 53 pixels each. Shifting it left by
			// selected * 53 puts label n in the box; selected 2 draws at 93 - 106 = -13.
			g.drawImage(textImage, (screenWidth - 53 >> 1) - selected * 53, 80
					+ menuY, Graphics.TOP | Graphics.LEFT);
		}

		if (arrowPhase == 0) {
			// Phase 1 clips and draws one pixel further out on each side, so the arrows move a
			// pixel every five paints. With width 240 the left box starts at x 80 in phase 0 and
			// at 79 in phase 1.
			g.setClip((screenWidth >> 1) - 27 - 7 - 6, 82 + menuY, 7, 11);
			g.drawImage(arrowImage, (screenWidth >> 1) - 27 - 7 - 9 - 7 - 6,
					82 + menuY, Graphics.TOP | Graphics.LEFT);
			g.setClip((screenWidth >> 1) + 27 + 6, 82 + menuY, 7, 11);
			g.drawImage(arrowImage, (screenWidth >> 1) + 27 - 9 + 6, 82 + menuY,
					Graphics.TOP | Graphics.LEFT);
			arrowTimer++;
			if (arrowTimer >= 5) {
				arrowTimer = 0;
				arrowPhase = 1;
			}
		} else {
			g.setClip((screenWidth >> 1) - 27 - 7 - 7, 82 + menuY, 7, 11);
			g.drawImage(arrowImage, (screenWidth >> 1) - 27 - 7 - 9 - 7 - 7,
					82 + menuY, Graphics.TOP | Graphics.LEFT);
			g.setClip((screenWidth >> 1) + 27 + 7, 82 + menuY, 7, 11);
			g.drawImage(arrowImage, (screenWidth >> 1) + 27 - 9 + 7, 82 + menuY,
					Graphics.TOP | Graphics.LEFT);
			arrowTimer++;
			if (arrowTimer >= 5) {
				arrowTimer = 0;
				arrowPhase = 0;
			}
		}
		// The option fires on the sixth paint after FIRE; pressing FIRE again before then restarts
		// the count.
		if (feedbackActive) {
			feedbackTimer--;
			if (feedbackTimer <= 0) {
				feedbackActive = false;
				activateOption();
			}
		}
	}

	public final void handleKey(int key) {
		// Up and down do nothing.
		switch (game.getGameAction(key)) {
		case Canvas.FIRE:
			feedbackTimer = 6;
			feedbackActive = true;
			break;
		case Canvas.DOWN:
		case Canvas.UP:
			break;
		case Canvas.LEFT:
			previousOption();
			break;
		case Canvas.RIGHT:
			nextOption();
			break;
		}
	}

	private static void nextOption() {
		if (selected == 8) {
			selected = 0;
		} else {
			selected++;
		}
	}

	private static void previousOption() {
		if (selected == 0) {
			selected = 8;
		} else {
			selected--;
		}
	}

	private void activateOption() {
		if (selected == 0) {
			MainMenu.continueRequested = false;
			MainMenu.startRequested = false;
			GameCanvas.gameMode = 1;
			GameCanvas.state = 12;
		} else if (selected == 1) {
			MainMenu.continueRequested = false;
			MainMenu.startRequested = false;
			GameCanvas.gameMode = 2;
			GameCanvas.state = 12;
		} else if (selected == 2) {
			GameCanvas.page = GameCanvas.firstPage;
			// Sub-screens store the current state so they can come back to the menu.
			GameCanvas.returnState = GameCanvas.state;
			GameCanvas.state = 4;
		} else if (selected == 3) {
			game.prepareOptions();
			GameCanvas.returnState = GameCanvas.state;
			GameCanvas.state = 8;
		} else if (selected == 4) {
			GameCanvas.returnState = GameCanvas.state;
			GameCanvas.state = 5;
		} else if (selected == 5) {
			GameCanvas.returnState = GameCanvas.state;
			GameCanvas.state = 6;
		} else if (selected == 6) {
			game.quit();
		} else if (selected == 7) {
			System.out.println("flag: 7");
			GameCanvas.returnState = GameCanvas.state;
			GameCanvas.state = 14;
			game.prepareScores();
			int total = 0;
			for (int j = 0; j < GameCanvas.bestScores.length; j++) {
				total += GameCanvas.bestScores[j];
			}
			// The total divided by 30, capped at 100. Example: 90 gives 3.
			int points = total / 30 > 100 ? 100 : total / 30;
			// mapId is kept in 100..104 so the array index below stays in 0..4.
			if ((GameCanvas.mapId - 100) < 0 || (GameCanvas.mapId - 100) > 4) {
				GameCanvas.mapId = 100;
			}
			// The score screen gets the last score, the best score for this map, the sum of best
			// scores and the points; a total of 3300 gives 110, capped to 100.
			game.scoreScreen.setScores(new int[] { GameCanvas.lastScore,
					GameCanvas.bestScores[GameCanvas.mapId - 100], total, points });
		} else if (selected == 8) {
			try {
				// Asks the platform to open a web address; a failure is only printed.
				game.midlet
						.platformRequest("http://3g.qq.com/forward.jsp?from=kjavagame&bid=4");
			} catch (ConnectionNotFoundException ex) {
				ex.printStackTrace();
			}
		}
	}
}
