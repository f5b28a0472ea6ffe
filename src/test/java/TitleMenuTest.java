/*
 * Walks the title menu with key presses and checks the canvas state each option leads to: 3 is the
 * title, and its options lead to 4 help, 5 and 6 the text pages, 8 sound, 12 the mode menu and 14
 * points. Each test restarts the MIDlet with a cleared record store, and some restart again
 * without clearing to see what the record kept.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class TitleMenuTest {
	private static final int L = Phone.LEFT, R = Phone.RIGHT, U = Phone.UP, D = Phone.DOWN,
			F = Phone.FIRE;

	private static int selected() throws Exception {
		return ((Integer) Phone.get("MenuScreen", "selected")).intValue();
	}

	private static Player player() throws Exception {
		return (Player) Phone.get("this", "player");
	}

	@Test
	public void startsOnTitleWithMusic() throws Exception {
		Phone.start(true);
		assertEquals(3, Phone.num("state"));
		assertEquals(Player.STARTED, player().getState());
	}

	@Test
	public void optionsCycleAndRunSixPaintsLater() throws Exception {
		Phone.start(true);
		// LEFT from 0 wraps to 8, so the title has nine options; three RIGHTs wrap round to 2.
		Phone.press(L);
		assertEquals(8, selected());
		Phone.press(R, R, R);
		assertEquals(2, selected());
		// Bypasses press, which would wait for the event queue: right after the key the state is
		// still 3, and help only appears later.
		Phone.display().keyPressed(F);
		assertEquals(3, Phone.num("state"));
		Phone.waitForState(4);
	}

	@Test
	public void helpTurnsPagesWithinItsPages() throws Exception {
		Phone.start(true);
		Phone.press(R, R, F);
		Phone.waitForState(4);
		// Help opens on page 1, UP cannot go below it, and three DOWNs stop at page 3.
		assertEquals(1, Phone.num("page"));
		Phone.press(U);
		assertEquals(1, Phone.num("page"));
		Phone.press(D, D, D);
		assertEquals(3, Phone.num("page"));
		Phone.press(U);
		assertEquals(2, Phone.num("page"));
		Phone.press(Phone.CANCEL);
		Phone.waitForState(3);
	}

	@Test
	public void keysAndAboutTextsReturnOnSoftKey() throws Exception {
		// The text is found outside the emulator's class loader too.
		assertTrue(TextUtil.loadTextFile("/text/info.txt", 4096, "about").contains("MIDP 2.0"));
		Phone.start(true);
		Phone.press(R, R, R, R, F);
		Phone.waitForState(5);
		Phone.press(Phone.CONFIRM);
		Phone.waitForState(3);
		// The selection stays on option 4, so RIGHT reaches option 5 and state 6.
		Phone.press(R, F);
		Phone.waitForState(6);
		Phone.press(Phone.CANCEL);
		Phone.waitForState(3);
	}

	@Test
	public void soundSettingIsAppliedAndKeptAfterRestart() throws Exception {
		Phone.start(true);
		Phone.press(R, R, R, F);
		Phone.waitForState(8);
		// RIGHT then CANCEL leaves without keeping the change: the setting stays 0 and the music
		// plays.
		Phone.press(R, Phone.CANCEL);
		Phone.waitForState(3);
		assertEquals(0, Phone.num("soundSetting"));
		assertEquals(Player.STARTED, player().getState());
		Phone.press(F);
		Phone.waitForState(8);
		// Confirming setting 1 stops the music, and the restart below keeps both.
		Phone.press(R, F);
		Phone.waitForState(3);
		assertEquals(1, Phone.num("soundSetting"));
		assertTrue(player().getState() != Player.STARTED);
		Phone.start(false);
		assertEquals(1, Phone.num("soundSetting"));
		assertTrue(player().getState() != Player.STARTED);
		Phone.press(R, R, R, F);
		Phone.waitForState(8);
		Phone.press(L, F);
		Phone.waitForState(3);
		assertEquals(0, Phone.num("soundSetting"));
		assertEquals(Player.STARTED, player().getState());
	}

	@Test
	public void pointsScreenShowsTheRecordsScores() throws Exception {
		Phone.start(true);
		Phone.set("GameCanvas", "lastScore", Integer.valueOf(500));
		int[] counts = (int[]) Phone.get("GameCanvas", "bestScores");
		// The counts are saved to the record and read back after a restart; the third score shown,
		// 3300, is the two counts added.
		counts[0] = 1200;
		counts[3] = 2100;
		Object canvas = Phone.canvas();
		canvas.getClass().getMethod("saveRecord").invoke(canvas);
		Phone.start(false);
		Phone.press(L, L, F);
		Phone.waitForState(14);
		Object view = Phone.get("this", "scoreScreen");
		assertArrayEquals(new int[] { 500, 1200, 3300, 100 }, (int[]) Phone.member(view, "scores"));
		Phone.press(Phone.CONFIRM, Phone.CANCEL);
		Phone.waitForState(3);
	}

	@Test
	public void linkGoesToThePhoneAndExitEndsTheMidlet() throws Exception {
		Phone.start(true);
		final List<String> shown = new ArrayList<String>();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				shown.add(text);
			}
		});
		// The link option hands its address to the phone, which the emulator reports as a message.
		Phone.press(L, F);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return shown.toString().contains("http://3g.qq.com/");
			}
		});
		final Object midlet = MIDletBridge.getCurrentMIDlet();
		// From option 8 two LEFTs reach option 6, exit, which ends the MIDlet and leaves the
		// emulator on another one.
		Phone.press(L, L, F);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
		assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet"));
	}

	@Test
	public void modeMenuMovesAndEntersTheDifficultyList() throws Exception {
		Phone.start(true);
		Phone.press(R, F);
		Phone.waitForState(12);
		assertEquals(2, Phone.num("gameMode"));
		Object menu = Phone.get("this", "mainMenu");
		// The mode menu has three entries: UP wraps from 0 to 2 and DOWN back to 0; FIRE on entry
		// 2 returns to the title.
		Phone.press(U);
		assertEquals(2, Phone.member(menu, "mainIndex"));
		Phone.press(D);
		assertEquals(0, Phone.member(menu, "mainIndex"));
		Phone.press(U, F);
		Phone.waitForState(3);
		Phone.press(L, F);
		Phone.waitForState(12);
		assertEquals(1, Phone.num("gameMode"));
		// The difficulty list opens at 1 and wraps between 1 and 4; FIRE on entry 4 sets subIndex
		// to 0.
		Phone.press(F);
		assertEquals(1, Phone.member(menu, "subIndex"));
		Phone.press(U);
		assertEquals(4, Phone.member(menu, "subIndex"));
		Phone.press(D);
		assertEquals(1, Phone.member(menu, "subIndex"));
		Phone.press(U, F);
		assertEquals(0, Phone.member(menu, "subIndex"));
	}
}
