import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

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
	public static int confirmKey = -6;
	public static int cancelKey = -7;
	public static int state = 3;
	public static int returnState = 3;
	public static int gameMode = 1;
	public static int mapId = 100;
	public static int difficulty = 1;
	public static int firstPage = 1;
	public static int lastPage = 3;
	public static int page = firstPage;
	public static boolean unlocked = false;
	// 0 means on, 1 means off.
	public static int soundSetting = 0;
	public static int soundChoice = 0;
	public static int soundViewMode = 0;
	public static int catalogTotal = 0;
	public static int[] catalogCounts = new int[5];
	public static int savedMap = 0;
	public static int savedDifficulty = 1;
	public static int menuCounter = 0;
	public static int resultStep = 0;
	public static int gold = 0;
	public static int escapedCount = 0;
	public static int attributePoints = 0;
	public static int minimapScale = 4;
	public static int minimapX = 176;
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
	public ScoreUploadScreen catalogView;
	private boolean running = true;
	private MenuScreen menuScreen;
	private MainMenu mainMenu;
	private SoundMenuScreen soundMenu;
	private ItemMenuScreen itemMenu;
	private ResultScreen resultScreen;
	private MenuBox textBox;

	public GameCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
		// MainMenu loads the record, so soundSetting is known before the music starts.
		mainMenu = new MainMenu(this);
		menuScreen = new MenuScreen(this);
		soundMenu = new SoundMenuScreen(this);
		itemMenu = new ItemMenuScreen(this);
		resultScreen = new ResultScreen();
		catalogView = new ScoreUploadScreen(this);
		textBox = new MenuBox();
		textBox.width = width - 40;
		textBox.setLineGap(4);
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

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			switch (state) {
			case 10:
				itemMenu.applyItem();
				break;
			case 12:
				mainMenu.update();
				break;
			case 14:
				catalogView.submitScore();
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
			catalogView.paint(g);
			break;
		}
	}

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
			if (state != 8) {
				saveRecord();
			}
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
			catalogView.handleKey(key);
			break;
		}
	}

	/**
	 * States 4 to 6 show the text under their tag: help1 to help3 by page, keys and about.
	 */
	private void paintText(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		String tag = state == 4 ? "help" + page : (state == 5 ? "keys" : "about");
		textBox.setText(TextUtil.loadTextFile("/text/info.txt", 4096, tag));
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

	public final void loadRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("record", true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				unlocked = in.readBoolean();
				soundSetting = in.readInt();
				catalogTotal = in.readInt();
				for (int i = 0; i < catalogCounts.length; i++) {
					catalogCounts[i] = in.readInt();
				}
				savedMap = in.readInt();
				savedDifficulty = in.readInt();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void saveRecord() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(unlocked);
			out.writeInt(soundSetting);
			out.writeInt(catalogTotal);
			for (int i = 0; i < catalogCounts.length; i++) {
				out.writeInt(catalogCounts[i]);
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

	public final void prepareOptions() {
		soundChoice = soundSetting;
		soundMenu.lastSelection = soundSetting;
	}

	public final void prepareCatalog() {
		loadRecord();
	}

	public final void refresh() {
	}

	public final void startGame() {
	}

	public final void continueGame() {
	}

	public static boolean sendSms(String number, String text) throws Exception {
		return false;
	}

	public final void quit() {
		running = false;
		if (player != null) {
			player.close();
		}
		midlet.notifyDestroyed();
	}
}
