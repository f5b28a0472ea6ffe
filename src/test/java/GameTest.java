/*
 * Drives the game through key presses and reads or sets its fields through Phone. The tests check
 * map start, cursor and view, building, combat, the points menu, shop timing and saved progress.
 * Each test starts the game first; Phone.start(false) follows a save whose values the next run
 * must read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest {
	private static final int L = Phone.LEFT, R = Phone.RIGHT, U = Phone.UP, D = Phone.DOWN,
			F = Phone.FIRE;

	/** Title option 0, start, and the difficulty row; waits for the game. */
	static void campaign(int difficultyRow) throws Exception {
		Phone.press(F);
		Phone.waitForState(12);
		Phone.press(F);
		for (int i = 1; i < difficultyRow; i++) {
			Phone.press(D);
		}
		Phone.press(F);
		Phone.waitForState(9);
	}

	/** Title option 0 and "continue"; waits for the game. */
	private static void continueCampaign() throws Exception {
		Phone.press(F);
		Phone.waitForState(12);
		Phone.press(D, F);
		Phone.waitForState(9);
	}

	private static Object game(String name) throws Exception {
		return Phone.get("this", name);
	}

	@Test
	public void difficultyStartsTheCampaignAtMap100() throws Exception {
		Phone.start(true);
		campaign(2);
		assertTrue(((Integer) Phone.get("MainMenu", "loadingProgress")).intValue() > 0);
		assertEquals(100, Phone.num("mapId"));
		assertEquals(2, Phone.num("difficulty"));
		assertEquals(200, Phone.num("gold"));
		assertEquals(0, Phone.num("escapedCount"));
		assertEquals(0, Phone.num("score"));
	}

	@Test
	public void continueStartsTheSavedMap() throws Exception {
		Phone.start(true);
		continueCampaign();
		assertEquals(100, Phone.num("mapId"));
		Phone.set("GameCanvas", "savedMap", Integer.valueOf(103));
		Phone.set("GameCanvas", "savedDifficulty", Integer.valueOf(3));
		Object canvas = Phone.canvas();
		canvas.getClass().getMethod("saveRecord").invoke(canvas);
		Phone.start(false);
		continueCampaign();
		assertEquals(103, Phone.num("mapId"));
		assertEquals(3, Phone.num("difficulty"));
	}

	@Test
	public void cursorMovesAndTheViewFollows() throws Exception {
		Phone.start(true);
		campaign(1);
		Phone.press(L, U);
		assertEquals(4, game("cursorCol"));
		assertEquals(4, game("cursorRow"));
		assertEquals(0, game("viewX"));
		for (int i = 0; i < 12; i++) {
			Phone.press(R);
		}
		assertEquals(16, game("cursorCol"));
		assertEquals(240, game("viewX"));
		for (int i = 0; i < 12; i++) {
			Phone.press(D);
		}
		assertEquals(15, game("cursorRow"));
		assertEquals(84, game("viewY"));
	}

	@Test
	public void selectorBuildsATowerForItsCost() throws Exception {
		Phone.start(true);
		campaign(1);
		Phone.press(F, U);
		Object panel = game("panel");
		Object up = Phone.member(panel, "upSprite");
		Image screen = Image.createImage(240, 320);
		panel.getClass().getMethod("paint", Graphics.class).invoke(panel, screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, up.getClass().getField("drawX").getInt(up) - 1,
				up.getClass().getField("drawY").getInt(up) + 5, 1, 1);
		assertEquals("the selected button's frame", 0x00FFFF, rgb[0] & 0xFFFFFF);
		Phone.press(Phone.CANCEL);
		assertNull(game("panel"));
		Phone.press(F, U, D, F);
		assertNull(game("panel"));
		Phone.press(F, L, F);
		assertEquals(1, ((Vector<?>) game("towers")).size());
		assertEquals(130, Phone.num("gold"));
		Phone.press(F);
		assertNull(game("panel"));
		Phone.press(R, F);
		assertNull(game("panel"));
		Phone.press(L, L);
		Phone.set("GameCanvas", "gold", Integer.valueOf(40));
		Phone.press(F, U, F);
		assertEquals(1, ((Vector<?>) game("towers")).size());
		assertEquals(40, Phone.num("gold"));
	}

	@Test
	public void newTowerCountsDownThenKillsForGoldAndScore() throws Exception {
		Phone.start(true);
		campaign(1);
		Phone.press(F, U, F);
		Object tower = ((Vector<?>) game("towers")).elementAt(0);
		assertEquals(true, tower.getClass().getMethod("isWaiting").invoke(tower));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				int score = Phone.num("score");
				return score > 0 && Phone.num("gold") == 150 + score;
			}
		});
		assertEquals(false, tower.getClass().getMethod("isWaiting").invoke(tower));
	}

	@Test
	public void enemiesWalkTheWavesAndEscape() throws Exception {
		Phone.start(true);
		campaign(1);
		final Object[] enemies = (Object[]) game("enemies");
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return enemies[0] != null;
			}
		});
		Object enemy = enemies[0];
		int x = enemy.getClass().getField("drawX").getInt(enemy);
		Thread.sleep(300);
		assertTrue(enemy.getClass().getField("drawX").getInt(enemy) > x);
		enemy.getClass().getField("speed").set(enemy, Integer.valueOf(1000));
		Phone.waitFor("GameCanvas", "escapedCount", Integer.valueOf(1));
		assertTrue(enemies[0] != enemy);
	}

	@Test
	public void pointsMenuSpendsAttributePoints() throws Exception {
		Phone.start(true);
		campaign(1);
		Phone.press(Phone.CONFIRM, U, F);
		assertEquals(0, Phone.get("AttackerSprite", "baseLevel"));
		Phone.set("GameCanvas", "attributePoints", Integer.valueOf(3));
		Phone.press(F, R, F, L, L, F, D, F);
		assertEquals(1, Phone.get("AttackerSprite", "baseLevel"));
		assertEquals(1, Phone.get("AttackerSprite", "baseRange"));
		assertEquals(1, Phone.get("AttackerSprite", "baseAttack"));
		assertEquals(0, Phone.num("attributePoints"));
		assertNotNull(game("panel"));
		Phone.press(R, F);
		assertNull(game("panel"));
		Phone.press(Phone.CONFIRM, Phone.CANCEL);
		assertNull(game("panel"));
		assertEquals(9, Phone.num("state"));
	}

	@Test
	public void shopOpensAndReturnsWithoutAJumpInTime() throws Exception {
		Phone.start(true);
		campaign(1);
		Phone.press(Phone.CANCEL);
		Phone.waitForState(10);
		Object shop = Phone.get("this", "itemMenu");
		Phone.press(D);
		assertEquals(1, Phone.member(shop, "selectedIndex"));
		Phone.press(F);
		assertEquals(true, Phone.member(shop, "showingDetail"));
		Phone.press(Phone.CANCEL);
		assertEquals(false, Phone.member(shop, "showingDetail"));
		int spawnWait = ((Integer) game("spawnWait")).intValue();
		Thread.sleep(1000);
		Phone.press(Phone.CANCEL);
		Phone.waitForState(9);
		assertTrue(spawnWait - ((Integer) game("spawnWait")).intValue() < 10);
	}

	@Test
	public void lossAndWinKeepScoresAndProgress() throws Exception {
		Phone.start(true);
		((int[]) Phone.get("GameCanvas", "bestScores"))[0] = 100;
		campaign(3);
		Phone.set("GameCanvas", "score", Integer.valueOf(70));
		Phone.set("GameCanvas", "escapedCount", Integer.valueOf(10));
		Phone.waitForState(11);
		assertFalse((Boolean) Phone.member(Phone.get("this", "resultScreen"), "won"));
		assertEquals(70, Phone.num("lastScore"));
		assertEquals(100, ((int[]) Phone.get("GameCanvas", "bestScores"))[0]);
		assertEquals(0, Phone.num("savedMap"));
		Phone.press(Phone.CONFIRM);
		Phone.waitForState(3);
		campaign(3);
		Phone.set("GameCanvas", "score", Integer.valueOf(150));
		Phone.canvas().getClass().getField("wave").set(Phone.canvas(), Integer.valueOf(4));
		Phone.waitForState(11);
		assertTrue((Boolean) Phone.member(Phone.get("this", "resultScreen"), "won"));
		Phone.start(false);
		assertEquals(150, Phone.num("lastScore"));
		assertEquals(150, ((int[]) Phone.get("GameCanvas", "bestScores"))[0]);
		assertEquals(101, Phone.num("savedMap"));
		assertEquals(3, Phone.num("savedDifficulty"));
	}
}
