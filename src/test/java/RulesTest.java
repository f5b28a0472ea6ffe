/*
 * Checks tower and enemy rules on objects built directly, outside the MIDlet's class loader,
 * counting hit points as each test drives AttackerSprite.updateAttack and Enemy.update tick by
 * tick; the emulator runs once first because Image.createImage needs it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of towers and enemies that the game rests on. */
public class RulesTest {
	private static Image image;
	private static final int[] F = { 0, 1 };

	@BeforeClass
	public static void emulator() throws Exception {
		Phone.start(true);
		image = Image.createImage(48, 24);
	}

	/** An enemy standing at x, 0 with 100 hp. */
	private static Enemy enemy(int x, boolean secondary) {
		// The sixth argument is the step per update (4 walks 4 pixels in the path test), so 0
		// keeps the enemy at x.
		return new Enemy(image, 16, 16, new int[] { x, 0, x + 100, 0 }, 100, 0, 5, secondary);
	}

	/** A tower at 0, 0 that waits 2 ticks, then attacks with 100 on every tick within 50. */
	private static AttackerSprite tower(boolean ranged, boolean effect, boolean secondaries,
			boolean others) {
		AttackerSprite a = new AttackerSprite(image, 24, 12, F, "s", "t");
		a.setOwnerFrames(new AnimatedSprite(image, 24, 12), new int[] { 0 }, F);
		a.setDirectionFrames(new AnimatedSprite(image, 16, 16), F, F, F, F, F, F, F);
		a.setEffect(new AnimatedSprite(image, 24, 24), F, 3);
		a.setPosition(0, 0);
		a.attackBonus = 100;
		a.rangeBonus = 50;
		a.setLevelOffset(10);
		a.rangedMode = ranged;
		a.dealsDamage = effect;
		a.targetsPlayer = secondaries;
		a.targetsEnemy = others;
		return a;
	}

	@Test
	public void towerWaitsThenHitsWithinRange() {
		AttackerSprite a = tower(false, false, false, true);
		Enemy near = enemy(20, false);
		Enemy far = enemy(80, false);
		Enemy[] enemies = { near, far };
		// The first two updates are spent waiting; the third takes all 100 hp from the enemy at 20
		// but none from the one at 80, beyond range 50.
		a.updateAttack(enemies);
		a.updateAttack(enemies);
		assertEquals(100, near.hp);
		a.updateAttack(enemies);
		assertEquals(0, near.hp);
		assertEquals(100, far.hp);
	}

	@Test
	public void areaHitsAllWhileRangedLocksOntoOne() {
		Enemy[] enemies = { enemy(10, false), enemy(20, false) };
		enemies[0].hp = enemies[1].hp = 1000;
		AttackerSprite area = tower(false, false, false, true);
		area.clearWait();
		area.updateAttack(enemies);
		assertEquals(900, enemies[0].hp);
		assertEquals(900, enemies[1].hp);
		// A ranged tower stays on the first enemy: two updates take 200 from it and nothing from
		// the second.
		AttackerSprite ranged = tower(true, false, false, true);
		ranged.clearWait();
		ranged.updateAttack(enemies);
		ranged.updateAttack(enemies);
		assertEquals(700, enemies[0].hp);
		assertEquals(900, enemies[1].hp);
		// Once the locked enemy is out of range, the next two updates take only 100 from the
		// other.
		enemies[0].setPosition(200, 0);
		ranged.updateAttack(enemies);
		ranged.updateAttack(enemies);
		assertEquals(800, enemies[1].hp);
	}

	@Test
	public void towersHitOnlyTheirTargets() {
		// The first enemy is secondary: the fourth tower flag hits only the second, and the third
		// flag only the first.
		Enemy[] enemies = { enemy(10, true), enemy(10, false) };
		AttackerSprite others = tower(false, false, false, true);
		others.clearWait();
		others.updateAttack(enemies);
		assertEquals(100, enemies[0].hp);
		assertEquals(0, enemies[1].hp);
		AttackerSprite secondaries = tower(false, false, true, false);
		secondaries.clearWait();
		secondaries.updateAttack(enemies);
		assertEquals(0, enemies[0].hp);
	}

	@Test
	public void effectStartsRefreshesAndStops() {
		Enemy target = enemy(10, false);
		Enemy[] enemies = { target };
		// With the effect flag the hit costs 10, not 100, and each Enemy.update takes 10 more:
		// 100, 90, 80.
		AttackerSprite a = tower(true, true, false, true);
		a.clearWait();
		a.updateAttack(enemies);
		assertTrue(target.effectActive);
		assertEquals(90, target.hp);
		target.update();
		assertEquals(80, target.hp);
		// This tower's wait is never cleared, and its repeated attacks keep the effect alive past
		// EFFECT_TICKS updates.
		AttackerSprite waiting = tower(false, true, false, true);
		waiting.setEffect(new AnimatedSprite(image, 24, 24), F, 100);
		target.hp = 1000;
		for (int i = 0; i < Enemy.EFFECT_TICKS + 5; i++) {
			waiting.updateAttack(enemies);
			target.update();
		}
		assertTrue(target.effectActive);
		// Stopping under a key other than "s", the one the towers were built with, leaves the
		// effect on.
		target.stopEffect("other");
		assertTrue(target.effectActive);
		// When its target leaves range, the ranged tower's next update ends the effect.
		target.setPosition(200, 0);
		a.updateAttack(enemies);
		assertFalse(target.effectActive);
		target.startEffect(1, "s");
		for (int i = 0; i < Enemy.EFFECT_TICKS; i++) {
			target.update();
		}
		assertFalse(target.effectActive);
	}

	@Test
	public void enemyWalksThePathUntilItEscapesOrDies() {
		// Path (0,0), (8,0), (8,8) at 4 per update gives x 4, then x 8, then y 4; the fourth
		// update reaches the end and marks it escaped.
		Enemy e = new Enemy(image, 16, 16, new int[] { 0, 0, 8, 0, 8, 8 }, 10, 4, 5, false);
		e.update();
		assertEquals(4, e.drawX);
		e.update();
		e.update();
		assertEquals(8, e.drawX);
		assertEquals(4, e.drawY);
		assertTrue(e.isActive());
		e.update();
		assertTrue(e.escaped);
		assertFalse(e.isActive());
		Enemy hit = enemy(0, false);
		hit.takeDamage(99);
		assertTrue(hit.isActive());
		hit.takeDamage(1);
		assertFalse(hit.isActive());
	}
}
