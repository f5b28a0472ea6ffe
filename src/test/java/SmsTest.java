/*
 * Drives the game's SMS features through the keypad: unlocking death mode, uploading points and
 * buying shop items. The stub sms connection refuses every billing number unless its static paid
 * flag is set, so each test sets that flag at the moment it needs and the After method clears it.
 * Results are read back from game fields and from what the game prints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.cldc.sms.Connection;

public class SmsTest {
	private static final int L = Phone.LEFT, R = Phone.RIGHT, D = Phone.DOWN, F = Phone.FIRE,
			OK = Phone.CONFIRM, NO = Phone.CANCEL;

	@After
	public void unpaid() {
		// Leaves billing unpaid so no later test inherits a paid state.
		Connection.paid = false;
	}

	private static Object menu(String name) throws Exception {
		return Phone.member(Phone.get("this", "mainMenu"), name);
	}

	/** Title option 1 and FIRE on "start" in the mode menu. */
	private static void startDeathMode() throws Exception {
		Phone.press(R, F);
		Phone.waitForState(12);
		// In a locked game this FIRE opens the unlock dialog rather than the difficulty list.
		Phone.press(F);
	}

	/** Confirms in the unlock dialog and waits until MainMenu.update has made the attempt. */
	private static void attempt() throws Exception {
		Phone.press(OK);
		// The send happens in the menu's update, not in the key handler, so the press returning
		// does not mean the attempt is over.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return Boolean.FALSE.equals(menu("smsPending"));
			}
		});
	}

	@Test
	public void lockedDeathModeStaysLockedWhenUnpaid() throws Exception {
		Phone.start(true);
		startDeathMode();
		assertEquals(true, menu("showingDialog"));
		Phone.press(NO);
		assertEquals(false, menu("showingDialog"));
		Phone.press(F);
		attempt();
		// Each unpaid attempt flips useFirstSmsChannel, false after the first and true after the
		// second, while the dialog stays up.
		assertEquals(false, Phone.get("GameCanvas", "useFirstSmsChannel"));
		attempt();
		assertEquals(true, Phone.get("GameCanvas", "useFirstSmsChannel"));
		assertEquals(true, menu("showingDialog"));
		assertEquals(false, Phone.get("GameCanvas", "unlocked"));
		// A restart keeps the record store, and the failed attempts left nothing unlocked in it.
		Phone.start(false);
		assertEquals(false, Phone.get("GameCanvas", "unlocked"));
	}

	@Test
	public void paidUnlockOpensTheMapsAndHolds() throws Exception {
		Phone.start(true);
		startDeathMode();
		Connection.paid = true;
		attempt();
		assertEquals(true, Phone.get("GameCanvas", "unlocked"));
		assertTrue(Phone.member(menu("messageBox"), "lines").toString().contains("您的关卡"));
		Phone.press(OK);
		assertEquals(1, menu("subIndex"));
		// UP wraps from 1 to 4, FIRE there sets subIndex to 0, and FIRE again reopens the list at
		// 1 with no dialog, as the game is now unlocked.
		Phone.press(Phone.UP, F, F);
		assertEquals(false, menu("showingDialog"));
		assertEquals(1, menu("subIndex"));
		Phone.press(D, F);
		Phone.waitForState(9);
		// Entry 2 of death mode starts map 101 at difficulty 3 with escapeLimit 1.
		assertEquals(101, Phone.num("mapId"));
		assertEquals(3, Phone.num("difficulty"));
		assertEquals(1, Phone.get("this", "escapeLimit"));
		Phone.start(false);
		assertEquals(true, Phone.get("GameCanvas", "unlocked"));
		startDeathMode();
		assertEquals(false, menu("showingDialog"));
		assertEquals(1, menu("subIndex"));
	}

	@Test
	public void pointsAreUploadedToTheScoreService() throws Exception {
		final List<String> shown = new ArrayList<String>();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				shown.add(text);
			}
		});
		Phone.start(true);
		Phone.press(L, L, F);
		Phone.waitForState(14);
		final Object view = Phone.get("this", "scoreScreen");
		Phone.press(NO, OK, NO);
		assertEquals(1, Phone.member(view, "state"));
		// Fourteen digits are pressed but input holds 13, so the last one is dropped.
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
				Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
				Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4);
		assertEquals("1234567890123", Phone.member(view, "input").toString());
		// Key -8 and LEFT each delete one digit, leaving 11.
		Phone.press(-8, L);
		assertEquals("12345678901", Phone.member(view, "input").toString());
		Phone.press(OK);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return Integer.valueOf(2).equals(Phone.member(view, "state"));
			}
		});
		String content = (String) Phone.member(view, "content");
		// The upload has the layout the stub score service checks: the typed number, 0 points,
		// then a four-character check code.
		assertTrue(content, content.matches("66 27 2 12345678901 0 [0-9A-F]{4}#Z600"));
		assertEquals(true, Phone.member(view, "dialogVisible"));
		Phone.press(NO, OK);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return shown.toString().contains("g_arenaIndex");
			}
		});
		Phone.press(NO);
		Phone.waitForState(3);
		// Back on the title the selection still rests on the points option, so FIRE reopens it.
		Phone.press(F);
		Phone.waitForState(14);
		// NO after a single digit leaves no number, and the upload carries 0 in its place.
		Phone.press(NO, OK, NO, Canvas.KEY_NUM7, NO);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return Integer.valueOf(2).equals(Phone.member(view, "state"));
			}
		});
		assertTrue(((String) Phone.member(view, "content")).startsWith("66 27 2 0 0 "));
	}

	@Test
	public void scoreServiceRefusesAWrongCheckCode() throws Exception {
		MessageConnection c = (MessageConnection) new Connection().open("sms://1066170046");
		TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
		// This check code is accepted for 0 points; the next, one letter off, must be refused with
		// an IOException.
		m.setPayloadText("66 27 2 0 0 CFDA#Z600");
		c.send(m);
		m.setPayloadText("66 27 2 0 0 CFDB#Z600");
		try {
			c.send(m);
			fail("wrong check code accepted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void shopPurchasesApplyOnlyWhenPaid() throws Exception {
		Phone.start(true);
		GameTest.campaign(1);
		Phone.press(NO);
		Phone.waitForState(10);
		final Object shop = Phone.get("this", "itemMenu");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The game's output is captured to see which billing numbers answered unpaid.
		System.setOut(new PrintStream(log, true));
		try {
			Phone.set("GameCanvas", "escapedCount", Integer.valueOf(25));
			Phone.press(F, OK);
			Phone.waitFor("GameCanvas", "escapeToggle", Boolean.FALSE);
			// While unpaid the purchase is tried twice, flipping escapeToggle each time, and
			// neither try changes escapedCount or marks the item applied.
			Phone.press(OK);
			Phone.waitFor("GameCanvas", "escapeToggle", Boolean.TRUE);
			assertEquals(25, Phone.num("escapedCount"));
			assertEquals(false, Phone.member(shop, "applied"));
			Connection.paid = true;
			Phone.press(OK);
			// Once paid, the same purchase takes 20 of the 25 escapes, and buying it again takes
			// the last 5.
			Phone.waitFor("GameCanvas", "escapedCount", Integer.valueOf(5));
			Phone.press(OK);
			assertEquals(false, Phone.member(shop, "showingDetail"));
			Phone.press(F, OK);
			Phone.waitFor("GameCanvas", "escapedCount", Integer.valueOf(0));
			Phone.press(NO, D, F, OK);
			Phone.waitFor("GameCanvas", "attributePoints", Integer.valueOf(4));
			Phone.press(NO, D, F, OK);
			Phone.waitFor("GameCanvas", "gold", Integer.valueOf(600));
			Phone.press(OK);
		} finally {
			System.setOut(out);
		}
		String sent = log.toString();
		assertTrue(sent, sent.contains("billing 1066000013: unpaid"));
		assertTrue(sent, sent.contains("billing 1066000014: unpaid"));
		// Billing that answers paid raises no error, so those numbers never show in the log.
		assertFalse(sent, sent.contains("billing 1066000011"));
		assertFalse(sent, sent.contains("billing 1066000012"));
		assertEquals(9, Phone.num("returnState"));
	}
}
