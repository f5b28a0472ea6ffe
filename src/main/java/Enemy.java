import javax.microedition.lcdui.Image;

/**
 * Walks the path, a list of x,y pixel pairs, from the first point to the last. An effect takes
 * its strength every tick until it runs out, unless an attacker refreshes it.
 */
public final class Enemy extends AnimatedSprite {
	public static int EFFECT_TICKS = 20;
	public boolean secondaryType;
	public boolean effectActive;
	public boolean escaped;
	public int hp;
	public int speed;
	public int reward;
	private int[] path;
	private int nextPoint = 1;
	private int effectStrength;
	private int effectTicks;
	private String effectSound;

	public Enemy(Image image, int frameWidth, int frameHeight, int[] path, int hp,
			int speed, int reward, boolean secondaryType) {
		super(image, frameWidth, frameHeight);
		this.path = path;
		this.hp = hp;
		this.speed = speed;
		this.reward = reward;
		this.secondaryType = secondaryType;
		setFrames(new int[] { 0, 1 }, 3, 0);
		setPosition(path[0], path[1]);
	}

	public final boolean isActive() {
		return hp > 0 && !escaped;
	}

	public final void takeDamage(int n) {
		hp -= n;
	}

	public final void startEffect(int strength, String sound) {
		effectActive = true;
		effectStrength = strength;
		effectSound = sound;
		effectTicks = EFFECT_TICKS;
	}

	public final void refreshEffect() {
		effectTicks = EFFECT_TICKS;
	}

	/**
	 * Ends the effect only when it was started with this sound.
	 */
	public final void stopEffect(String sound) {
		if (effectSound != null && effectSound.equals(sound)) {
			effectActive = false;
		}
	}

	/**
	 * One tick: the effect's damage, then a step of speed pixels towards the next point. Reaching
	 * the last point marks the enemy escaped.
	 */
	public final void update() {
		if (effectActive) {
			takeDamage(effectStrength);
			if (--effectTicks <= 0) {
				effectActive = false;
			}
		}
		if (!isActive()) {
			return;
		}
		int dx = path[nextPoint * 2] - drawX;
		int dy = path[nextPoint * 2 + 1] - drawY;
		if (DistanceUtil.abs(dx) + DistanceUtil.abs(dy) <= speed) {
			setPosition(path[nextPoint * 2], path[nextPoint * 2 + 1]);
			nextPoint++;
			if (nextPoint * 2 >= path.length) {
				escaped = true;
			}
		} else {
			move(dx == 0 ? 0 : (dx > 0 ? speed : -speed), dy == 0 ? 0 : (dy > 0 ? speed : -speed));
		}
	}
}
