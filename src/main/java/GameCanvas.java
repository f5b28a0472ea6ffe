/*
 * Runs the whole game on one canvas. A thread loops every 50 ms: it lets the screen of the current
 * state do its update step, then repaints. keyPressed and paint dispatch on the same static state
 * field, so switching screens is just assigning state. The tower game lives here too: loadMap
 * reads a map's tiles, path and waves from text data and enters state 9, tick spawns, moves and
 * removes enemies and lets each tower attack, and endGame records scores and moves to the result
 * screen. Settings and progress persist in one record-store record, written by saveRecord and read
 * back by loadRecord.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Joins the screens. The thread runs the current state's update step, repaints and sleeps; keys
 * and paint go to the screen of the current state. States: 3 title, 4 help, 5 keys, 6 about, 8
 * sound, 9 game, 10 shop, 11 result, 12 mode menu, 14 points.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static final int width = 240;
	public static final int height = 320;
	public static final int screenWidth = 240;
	public static final int screenHeight = 320;
	public static final int canvasWidth = 240;
	public static final int canvasHeight = 320;
	/**
	 * Soft-key codes, compared with the raw key code before any game-action mapping; the text
	 * screens leave on either one.
	 */
	public static int confirmKey = -6;
	public static int cancelKey = -7;
	/**
	 * state picks which screen gets update steps, keys and paint; the text screens 4 to 6 go back
	 * to returnState on confirm or cancel, and gameKey sets it to 9 before opening the shop (10).
	 */
	public static int state = 3;
	public static int returnState = 3;
	public static int gameMode = 1;
	public static int mapId = 100;
	public static int difficulty = 1;
	/**
	 * The help screen pages between firstPage and lastPage with up and down, and each page number
	 * becomes its text tag, help1 to help3.
	 */
	public static int firstPage = 1;
	public static int lastPage = 3;
	public static int page = firstPage;
	public static boolean unlocked = false;
	// 0 means on, 1 means off.
	public static int soundSetting = 0;
	public static int soundChoice = 0;
	public static int soundViewMode = 0;
	public static int lastScore = 0;
	/**
	 * One best score per map, indexed by mapId - 100, so only maps 100 to 104 fit; stored in the
	 * record with lastScore and the saved campaign position.
	 */
	public static int[] bestScores = new int[5];
	/**
	 * Zero means no campaign progress is saved, and continueGame then starts map 100.
	 */
	public static int savedMap = 0;
	public static int savedDifficulty = 1;
	public static int menuCounter = 0;
	public static int resultStep = 0;
	/**
	 * Figures of the running game, shown in the hud line; loadMap resets all but attributePoints.
	 */
	public static int gold = 0;
	public static int escapedCount = 0;
	public static int attributePoints = 0;
	public static int score = 0;
	/**
	 * The minimap places a map pixel p at p / minimapScale from minimapX, minimapY: a 20-column
	 * map, 480 pixels wide, becomes 80 pixels starting at x 160 and ending at the right edge, 240.
	 */
	public static int minimapScale = 6;
	public static int minimapX = 160;
	public static int minimapY = 0;
	public static boolean useFirstSmsChannel = true;
	public static boolean channelToggle = true;
	public static boolean escapeToggle = true;
	public static String[] smsNumbers = { "1066000001", "1066000002" };
	public static String[] smsMessages = { "DM1", "DM2" };
	public static String[] requestTargets = { "1066000011", "1066000012", "1066000013",
			"1066000014" };
	public static String[] requestContents = { "IT1", "IT2", "IT3", "IT4" };
	public GameMIDlet midlet;
	public Player player;
	public boolean soundOn;
	public long lastTime;
	public ScoreUploadScreen scoreScreen;
	private boolean running = true;
	private MenuScreen menuScreen;
	private MainMenu mainMenu;
	private SoundMenuScreen soundMenu;
	private ItemMenuScreen itemMenu;
	private ResultScreen resultScreen;
	private MenuBox textBox;
	private String textTag;
	// The game: the map's tiles (0 free, 1 road, 2 rock, 3 tower) by row and column, 24 pixels
	// each, the path in pixels, and each wave's count, hp, speed, reward and secondary flag.
	public static final int TILE = 24;
	public static final int SPAWN_GAP = 20;
	public static final int WAVE_GAP = 60;
	public static final int BUILD_TICKS = 40;
	public byte[][] tiles;
	public int[] path;
	public int[][] waves;
	public int wave;
	public int spawned;
	public int spawnWait;
	public int escapeLimit;
	/**
	 * At most 30 enemies at once; free slots are null and tick fills the first free one.
	 */
	public Enemy[] enemies = new Enemy[30];
	/**
	 * Towers in building order; every tick asks each to attack, and paintGame draws them in this
	 * order.
	 */
	public Vector towers = new Vector();
	/**
	 * The cursor's cell as column and row, and the map pixel shown at the screen's top left;
	 * follow keeps viewX and viewY in step with the cursor.
	 */
	public int cursorCol;
	public int cursorRow;
	public int viewX;
	public int viewY;
	/**
	 * The open selector, buildPanel or pointsPanel, or null; while it is set, gameKey sends it
	 * every key.
	 */
	public SelectorPanel panel;
	public String hud = "";
	private SelectorPanel buildPanel;
	private SelectorPanel pointsPanel;
	/**
	 * Properties of sections tower0 to tower3 of towers.txt (image, cost, frames, flags, attack,
	 * range, level, name), indexed by tower type.
	 */
	private Hashtable[] towerTypes = new Hashtable[4];
	private Image[] towerImages = new Image[4];
	private Image buildImage;
	private Image strikeImage;
	private Image enemyImage;
	private Image flyerImage;

	public GameCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
		// MainMenu loads the record, so soundSetting is known before the music starts.
		mainMenu = new MainMenu(this);
		menuScreen = new MenuScreen(this);
		soundMenu = new SoundMenuScreen(this);
		itemMenu = new ItemMenuScreen(this);
		resultScreen = new ResultScreen();
		scoreScreen = new ScoreUploadScreen(this);
		textBox = new MenuBox();
		textBox.width = width - 40;
		textBox.setLineGap(4);
		// Each type's section is read from the same file, and its image key names the picture
		// loaded into towerImages at the same index.
		for (int i = 0; i < towerTypes.length; i++) {
			towerTypes[i] = TextUtil.parseProperties(TextUtil.loadTextFile("/data/towers.txt", 2048,
					"tower" + i));
			towerImages[i] = ImageLoader.load((String) towerTypes[i].get("image"));
		}
		buildImage = ImageLoader.load("/image/build.png");
		strikeImage = ImageLoader.load("/image/strike.png");
		enemyImage = ImageLoader.load("/image/enemy.png");
		flyerImage = ImageLoader.load("/image/flyer.png");
		Image selectorImage = ImageLoader.load("/image/selector.png");
		// Build directions show the four tower types; the points menu shows level, attack and
		// range, and has no down.
		buildPanel = new SelectorPanel(selectorImage, 28, 28);
		buildPanel.setUpFrame(0);
		buildPanel.setDownFrame(1);
		buildPanel.setLeftFrame(2);
		buildPanel.setRightFrame(3);
		buildPanel.setCenterFrame(4);
		pointsPanel = new SelectorPanel(selectorImage, 28, 28);
		pointsPanel.downEnabled = false;
		pointsPanel.setUpFrame(5);
		pointsPanel.setLeftFrame(6);
		pointsPanel.setRightFrame(7);
		pointsPanel.setCenterFrame(4);
		// Setting 0 means on; the music loops without end (loop count -1) and starts only when on.
		// A failure to create or start the player is only printed, leaving the music off.
		soundOn = soundSetting == 0;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
			player.setLoopCount(-1);
			if (soundOn) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pass does at most one state's work and repaints synchronously, so paint finishes before
	 * the next step. It then sleeps what remains of 50 ms, at least 1 ms: a 30 ms pass sleeps 20,
	 * a 70 ms pass sleeps 1. The loop ends when quit clears running or the thread is interrupted.
	 */
	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			switch (state) {
			case 9:
				// The game runs in steps of 50 ms since lastTime, so time spent elsewhere must
				// reset lastTime.
				while (state == 9 && start - lastTime >= 50) {
					tick();
					lastTime += 50;
				}
				break;
			// The shop, mode menu and points screens get their step every pass; the other states
			// only handle keys and paint.
			case 10:
				itemMenu.applyItem();
				break;
			case 12:
				mainMenu.update();
				break;
			case 14:
				scoreScreen.submitScore();
				break;
			}
			repaint();
			serviceRepaints();
			long rest = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		switch (state) {
		case 3:
			menuScreen.paint(g);
			break;
		case 4:
		case 5:
		case 6:
			paintText(g);
			break;
		case 8:
			soundMenu.paint(g);
			break;
		case 9:
			paintGame(g);
			break;
		case 10:
			itemMenu.paint(g);
			break;
		case 11:
			resultScreen.paint(g);
			break;
		case 12:
			mainMenu.paint(g);
			break;
		case 14:
			scoreScreen.paint(g);
			break;
		}
	}

	/**
	 * Keys go to the current state's screen. The text screens are handled here: confirm or cancel
	 * returns to returnState, and only help (4) pages with up and down, within firstPage to
	 * lastPage.
	 */
	protected void keyPressed(int key) {
		switch (state) {
		case 3:
			menuScreen.handleKey(key);
			break;
		case 4:
		case 5:
		case 6:
			if (key == confirmKey || key == cancelKey) {
				state = returnState;
			} else if (state == 4 && getGameAction(key) == UP && page > firstPage) {
				page--;
			} else if (state == 4 && getGameAction(key) == DOWN && page < lastPage) {
				page++;
			}
			break;
		case 8:
			soundMenu.handleKey(key);
			// However the sound menu's handler leaves state 8, the record is written so the chosen
			// setting persists.
			if (state != 8) {
				saveRecord();
			}
			break;
		case 9:
			gameKey(key);
			break;
		case 10:
			itemMenu.handleKey(key);
			break;
		case 11:
			ResultScreen.handleKey(key);
			break;
		case 12:
			mainMenu.handleKey(key);
			break;
		case 14:
			scoreScreen.handleKey(key);
			break;
		}
	}

	/**
	 * States 4 to 6 show the text under their tag: help1 to help3 by page, keys and about. The
	 * text is wrapped again only when the tag changes.
	 */
	private void paintText(Graphics g) {
		// The whole screen is cleared to black first, since the box draws only its frame and text.
		g.setClip(0, 0, width, height);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		String tag = state == 4 ? "help" + page : (state == 5 ? "keys" : "about");
		// textTag caches the last tag, so the file is read and wrapped once per change, not every
		// 50 ms frame; paging help changes the tag, e.g. help1 to help2.
		if (!tag.equals(textTag)) {
			textTag = tag;
			textBox.setText(TextUtil.loadTextFile("/text/info.txt", 4096, tag));
		}
		textBox.setPosition(20, 20);
		g.setColor(255, 255, 255);
		textBox.paint(g);
	}

	/**
	 * Draws a w x h panel at x, y from a tileW x tileH image cut in three by three: its corners
	 * stay, its edges and centre repeat.
	 */
	public static void drawPanel(Graphics g, int w, int h, int tileW, int tileH, int x, int y,
			Image img) {
		// Each piece is a third of the tile each way. For tileW 30 (cw 10) and w 25: i 0 draws the
		// left column (sx 0) at 0, i 10 draws the middle (sx 10) at 10, and i 20 is pulled back to
		// px 15 and draws the right column (sx 20). That overlap makes the right edge end exactly
		// at 25. The clip limits each draw to one piece, which is why the image is offset by the
		// source position.
		int cw = tileW / 3;
		int ch = tileH / 3;
		for (int i = 0; i < w; i += cw) {
			int px = Math.min(i, w - cw);
			int sx = i == 0 ? 0 : (px == w - cw ? tileW - cw : cw);
			for (int j = 0; j < h; j += ch) {
				int py = Math.min(j, h - ch);
				int sy = j == 0 ? 0 : (py == h - ch ? tileH - ch : ch);
				g.setClip(x + px, y + py, cw, ch);
				g.drawImage(img, x + px - sx, y + py - sy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Reads record 1 in exactly the order saveRecord writes it: unlocked, soundSetting, lastScore,
	 * five best scores, savedMap and savedDifficulty, 37 bytes in all. With no record yet, the
	 * statics keep their defaults; on a failure the exception is printed and fields already read
	 * keep their new values.
	 */
	public final void loadRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("record", true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				unlocked = in.readBoolean();
				soundSetting = in.readInt();
				lastScore = in.readInt();
				for (int i = 0; i < bestScores.length; i++) {
					bestScores[i] = in.readInt();
				}
				savedMap = in.readInt();
				savedDifficulty = in.readInt();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first save adds record 1 and later saves overwrite it, so the store holds one record; a
	 * change to the field order here needs the same change in loadRecord, or stored records are
	 * misread.
	 */
	public final void saveRecord() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(unlocked);
			out.writeInt(soundSetting);
			out.writeInt(lastScore);
			for (int i = 0; i < bestScores.length; i++) {
				out.writeInt(bestScores[i]);
			}
			out.writeInt(savedMap);
			out.writeInt(savedDifficulty);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("record", true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the sound menu on the stored setting, both as its choice and as its last selection.
	 */
	public final void prepareOptions() {
		soundChoice = soundSetting;
		soundMenu.lastSelection = soundSetting;
	}

	/**
	 * Rereads the record so the statics hold the stored scores.
	 */
	public final void prepareScores() {
		loadRecord();
	}

	/**
	 * Rebuilds the line of figures under the map.
	 */
	public final void refresh() {
		// Shows gold, escaped of limit, score and wave. The wave shown is wave + 1 capped at the
		// count, so after the last of 5 waves it reads 5/5, not 6/5.
		hud = "金" + gold + " 逃" + escapedCount + "/" + escapeLimit + " 分" + score + " 波"
				+ Math.min(wave + 1, waves.length) + "/" + waves.length;
	}

	/**
	 * The campaign starts at map 100 at the chosen difficulty; death mode plays the chosen map at
	 * difficulty 3.
	 */
	public final void startGame() {
		if (gameMode == 1) {
			mapId = 100;
		} else {
			difficulty = 3;
		}
		loadMap();
	}

	/**
	 * Starts the campaign's saved map and difficulty, map 100 when nothing is saved.
	 */
	public final void continueGame() {
		gameMode = 1;
		// savedMap 0 means nothing is saved; savedDifficulty is used only together with a saved
		// map, otherwise difficulty keeps its current value.
		if (savedMap != 0) {
			mapId = savedMap;
			difficulty = savedDifficulty;
		} else {
			mapId = 100;
		}
		loadMap();
	}

	/**
	 * Reads section map<mapId> of maps.txt: cols, rows, tiles, path, waves, gold and escape. The
	 * current screen is repainted before, midway and after loading. state becomes 9 only at the
	 * end, after lastTime is set, so the run loop never ticks a half-loaded map or a backlog of
	 * ticks.
	 */
	private void loadMap() {
		repaint();
		serviceRepaints();
		Hashtable map = TextUtil.parseProperties(TextUtil.loadTextFile("/data/maps.txt", 4096,
				"map" + mapId));
		int cols = Integer.parseInt((String) map.get("cols"));
		int rows = Integer.parseInt((String) map.get("rows"));
		tiles = TextUtil.parseByteMap((String) map.get("tiles"), rows, cols);
		repaint();
		serviceRepaints();
		path = TextUtil.splitToInts((String) map.get("path"), ',');
		// Path numbers are tile column and row pairs. Each becomes a pixel that centres a 16-pixel
		// enemy in its 24-pixel tile: tile 3 gives 3 * 24 + 4 = 76.
		for (int i = 0; i < path.length; i++) {
			path[i] = path[i] * TILE + (TILE - 16) / 2;
		}
		// Waves are separated by ';', and each holds count, hp, speed, reward and the secondary
		// flag, separated by ','.
		String[] waveTexts = TextUtil.split((String) map.get("waves"), ';');
		waves = new int[waveTexts.length][];
		for (int i = 0; i < waves.length; i++) {
			waves[i] = TextUtil.splitToInts(waveTexts[i], ',');
		}
		gold = Integer.parseInt((String) map.get("gold"));
		// Death mode (2) ends on the first escape.
		escapeLimit = gameMode == 2 ? 1 : Integer.parseInt((String) map.get("escape"));
		escapedCount = 0;
		score = 0;
		wave = 0;
		spawned = 0;
		// The first enemy comes after WAVE_GAP ticks, 3 s at 50 ms a tick.
		spawnWait = WAVE_GAP;
		// A fresh array and an empty tower list drop everything from the previous game. The cursor
		// starts at cell 5,5; on a 20-column map, follow then gives viewX 5 * 24 + 12 - 120 = 12.
		enemies = new Enemy[enemies.length];
		towers.removeAllElements();
		panel = null;
		cursorCol = 5;
		cursorRow = 5;
		follow();
		refresh();
		repaint();
		serviceRepaints();
		lastTime = System.currentTimeMillis();
		state = 9;
	}

	/**
	 * One step: the next enemy of the wave enters, enemies walk, and those at the path's end or
	 * killed leave; then every tower attacks.
	 */
	public final void tick() {
		// spawnWait counts down ticks. At zero, one enemy of the current wave enters the first
		// null slot, with hp raised by half its base for each difficulty level above 1, rounded
		// down: base 10 gives 10, 15 and 20 at difficulty 1, 2 and 3.
		if (spawnWait > 0) {
			spawnWait--;
		} else if (wave < waves.length) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i] == null) {
					int[] w = waves[wave];
					enemies[i] = new Enemy(w[4] == 1 ? flyerImage : enemyImage, 16, 16, path, w[1]
							+ w[1] * (difficulty - 1) / 2, w[2], w[3], w[4] == 1);
					spawned++;
					break;
				}
			}
			// The next enemy waits SPAWN_GAP ticks (1 s); once the wave's count has entered, the
			// next wave starts after WAVE_GAP. With all 30 slots full nothing enters and spawned
			// stays, so the same enemy is tried again after the gap.
			spawnWait = SPAWN_GAP;
			if (spawned >= waves[wave][0]) {
				wave++;
				spawned = 0;
				spawnWait = WAVE_GAP;
			}
		}
		// left records whether any enemy is still alive after moving. Escaped enemies add to
		// escapedCount, killed ones pay their reward as both gold and score, and both free their
		// slot.
		boolean left = false;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == null) {
				continue;
			}
			enemies[i].update();
			if (enemies[i].escaped) {
				escapedCount++;
				enemies[i] = null;
			} else if (enemies[i].hp <= 0) {
				gold += enemies[i].reward;
				score += enemies[i].reward;
				enemies[i] = null;
			} else {
				left = true;
			}
		}
		// Towers attack after the enemies have moved and been cleared. An enemy they kill now is
		// rewarded and removed on the next tick, and it still counted in left this tick.
		for (int i = 0; i < towers.size(); i++) {
			((AttackerSprite) towers.elementAt(i)).updateAttack(enemies);
		}
		refresh();
		// Loss is checked first, so an escape that reaches the limit loses even when no enemy
		// remains. A win needs every wave entered and no enemy alive after this tick's moves.
		if (escapedCount >= escapeLimit) {
			endGame(false);
		} else if (wave >= waves.length && !left) {
			endGame(true);
		}
	}

	/**
	 * Keeps the score and this map's best, saves the next campaign map after a win, and shows the
	 * result.
	 */
	private void endGame(boolean won) {
		// bestScores is indexed by mapId - 100, so mapId must be 100 to 104. After a campaign win
		// the next map is saved, capped at 104, so winning 104 saves 104 again; a loss or a
		// death-mode game leaves the saved position. The record is written before the result
		// screen shows.
		lastScore = score;
		if (score > bestScores[mapId - 100]) {
			bestScores[mapId - 100] = score;
		}
		if (won && gameMode == 1) {
			savedMap = Math.min(mapId + 1, 104);
			savedDifficulty = difficulty;
		}
		saveRecord();
		resultScreen.won = won;
		state = 11;
	}

	/**
	 * With a panel open, every key goes to it and nothing else happens, not even follow. Fire on
	 * an idle panel closes it. On the build panel, fire builds the chosen type and closes even
	 * when gold is short. On the points panel it spends one point (up on level, left on attack,
	 * any other direction on range), and with no points it does nothing and leaves the panel open.
	 */
	private void gameKey(int key) {
		int action = getGameAction(key);
		if (panel != null) {
			if (key == cancelKey) {
				panel = null;
			} else if (action == UP) {
				panel.selectUp();
			} else if (action == DOWN) {
				panel.selectDown();
			} else if (action == LEFT) {
				panel.selectLeft();
			} else if (action == RIGHT) {
				panel.selectRight();
			} else if (action == FIRE) {
				if (panel.state == SelectorPanel.STATE_IDLE) {
					panel = null;
				} else if (panel == buildPanel) {
					// The type is the direction's offset from STATE_UP, used as an index into
					// towerTypes, 0 to 3.
					build(panel.state - SelectorPanel.STATE_UP);
					panel = null;
				} else if (attributePoints > 0) {
					attributePoints--;
					if (panel.state == SelectorPanel.STATE_UP) {
						AttackerSprite.baseLevel++;
					} else if (panel.state == SelectorPanel.STATE_LEFT) {
						AttackerSprite.baseAttack++;
					} else {
						AttackerSprite.baseRange++;
					}
				}
			}
			return;
		}
		// Without a panel: confirm opens the points panel centred (28-pixel frames, so 120 - 14 =
		// 106), and cancel opens the shop set to return to the game. Fire opens the build panel
		// only on a free cell (0), and directions move the cursor within the map.
		if (key == confirmKey) {
			openPanel(pointsPanel, width / 2 - 14, height / 2 - 14);
		} else if (key == cancelKey) {
			returnState = 9;
			state = 10;
		} else if (action == FIRE) {
			if (tiles[cursorRow][cursorCol] == 0) {
				// Anchored 2 pixels up and left of the cell, as the 28-pixel frames are 4 pixels
				// wider than the tile.
				openPanel(buildPanel, cursorCol * TILE - viewX - 2, cursorRow * TILE - viewY - 2);
			}
		} else if (action == LEFT && cursorCol > 0) {
			cursorCol--;
		} else if (action == RIGHT && cursorCol < tiles[0].length - 1) {
			cursorCol++;
		} else if (action == UP && cursorRow > 0) {
			cursorRow--;
		} else if (action == DOWN && cursorRow < tiles.length - 1) {
			cursorRow++;
		}
		// Runs after every key here, whether the cursor moved or not.
		follow();
	}

	/**
	 * Each opening starts from idle, so an earlier choice is not kept.
	 */
	private void openPanel(SelectorPanel p, int x, int y) {
		p.state = SelectorPanel.STATE_IDLE;
		p.setAnchor(x, y);
		panel = p;
	}

	/**
	 * Moves the view so the cursor stays in it, within the map.
	 */
	private void follow() {
		// Centres the cursor's cell, then clamps to the map; the vertical limit uses the 300
		// pixels above the 20-pixel status line. On a 20 x 16 map, column 16 gives 16 * 24 + 12 -
		// 120 = 276, clamped to 480 - 240 = 240, and row 15 gives 15 * 24 + 12 - 150 = 222,
		// clamped to 384 - 300 = 84. A map smaller than the screen clamps to 0.
		viewX = Math.max(0, Math.min(cursorCol * TILE + TILE / 2 - width / 2, tiles[0].length * TILE
				- width));
		viewY = Math.max(0, Math.min(cursorRow * TILE + TILE / 2 - (height - 20) / 2, tiles.length
				* TILE - (height - 20)));
	}

	/**
	 * Builds a tower of the type on the cursor's cell when the gold suffices. Its flags are
	 * targetsPlayer, targetsEnemy, rangedMode and dealsDamage.
	 */
	private void build(int type) {
		// Gold is taken before the rest is parsed. The type's frames list serves the tower, its
		// owner sprite and the build effect, which runs for BUILD_TICKS; the strike sprite gets
		// the same two frames for each of its seven frame arguments.
		Hashtable t = towerTypes[type];
		int cost = Integer.parseInt((String) t.get("cost"));
		if (gold < cost) {
			return;
		}
		gold -= cost;
		int[] frames = TextUtil.splitToInts((String) t.get("frames"), ',');
		int[] flags = TextUtil.splitToInts((String) t.get("flags"), ',');
		AttackerSprite a = new AttackerSprite(towerImages[type], TILE, TILE / 2, frames, "tower"
				+ type, (String) t.get("name"));
		a.setOwnerFrames(new AnimatedSprite(towerImages[type], TILE, TILE / 2), new int[] { 0 },
				frames);
		int[] strike = new int[] { 0, 1 };
		a.setDirectionFrames(new AnimatedSprite(strikeImage, 16, 16), strike, strike, strike, strike,
				strike, strike, strike);
		a.setEffect(new AnimatedSprite(buildImage, TILE, TILE), frames, BUILD_TICKS);
		// The sprite is TILE / 2 high and sits in the lower half of the cell: row 2 puts it at y
		// 60.
		a.setPosition(cursorCol * TILE, cursorRow * TILE + TILE / 2);
		a.attackBonus = Integer.parseInt((String) t.get("attack"));
		a.rangeBonus = Integer.parseInt((String) t.get("range"));
		a.setLevelOffset(Integer.parseInt((String) t.get("level")));
		// flags holds four values in this order; anything but 1 is false.
		a.targetsPlayer = flags[0] == 1;
		a.targetsEnemy = flags[1] == 1;
		a.rangedMode = flags[2] == 1;
		a.dealsDamage = flags[3] == 1;
		towers.addElement(a);
		// Marking the cell 3 stops a second build there, since only cells of 0 open the build
		// panel.
		tiles[cursorRow][cursorCol] = 3;
		refresh();
	}

	/**
	 * Draws in layers: tiles (road brown, rock grey, free and tower cells green), towers, enemies,
	 * the cursor outline, the minimap, the open panel, and last the status line. The clip is reset
	 * before the outline and the status line, as earlier drawing may have changed it.
	 */
	private void paintGame(Graphics g) {
		g.setClip(0, 0, width, height);
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[r].length; c++) {
				g.setColor(tiles[r][c] == 1 ? 0xA07840 : (tiles[r][c] == 2 ? 0x808080 : 0x3C8C3C));
				g.fillRect(c * TILE - viewX, r * TILE - viewY, TILE, TILE);
			}
		}
		for (int i = 0; i < towers.size(); i++) {
			((AttackerSprite) towers.elementAt(i)).paint(viewX, viewY, g);
		}
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].paint(viewX, viewY, g);
			}
		}
		g.setClip(0, 0, width, height);
		g.setColor(0xFFFFFF);
		// TILE - 1 keeps the outline inside the 24-pixel cell.
		g.drawRect(cursorCol * TILE - viewX, cursorRow * TILE - viewY, TILE - 1, TILE - 1);
		// The minimap in the top right corner: the whole map at 1/minimapScale.
		g.setColor(0x204020);
		g.fillRect(minimapX, minimapY, tiles[0].length * TILE / minimapScale, tiles.length * TILE
				/ minimapScale);
		for (int i = 0; i < towers.size(); i++) {
			((AttackerSprite) towers.elementAt(i)).paintHighlight(0, 0, g);
		}
		g.setColor(0xFF0000);
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				// Each enemy is a 2 x 2 red dot at its pixel position divided by the scale: x 120
				// gives 120 / 6 + 160 = 180.
				g.fillRect(enemies[i].drawX / minimapScale + minimapX, enemies[i].drawY / minimapScale
						+ minimapY, 2, 2);
			}
		}
		// While a tower type is chosen, the line under the map shows its name and cost.
		String line = hud;
		if (panel != null) {
			panel.paint(g);
			if (panel == buildPanel && panel.state != SelectorPanel.STATE_IDLE) {
				Hashtable t = towerTypes[panel.state - SelectorPanel.STATE_UP];
				line = t.get("name") + " " + t.get("cost");
			}
		}
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, height - 20, width, 20);
		g.setColor(0xFFFFFF);
		g.drawString(line, 2, height - 18, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sends a text message: true once sent, false when the network refuses it. Any other failure
	 * reaches the caller.
	 */
	public static boolean sendSms(String number, String text) throws IOException {
		// The connection is opened outside the try, so a failed open reaches the caller with
		// nothing to close. Once it is open, finally closes it whether the send succeeds or is
		// refused.
		MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
		try {
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			return true;
		} catch (IOException e) {
			System.out.println("sms refused: " + e.getMessage());
			return false;
		} finally {
			connection.close();
		}
	}

	/**
	 * Clearing running ends the loop after its current pass; the player is closed before the
	 * MIDlet reports itself destroyed.
	 */
	public final void quit() {
		running = false;
		if (player != null) {
			player.close();
		}
		midlet.notifyDestroyed();
	}
}
