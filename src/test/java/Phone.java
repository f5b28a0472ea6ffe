import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in the headless emulator as the phone does, presses its keys and reads the
 * MIDlet class loader's copies of its classes.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6, CANCEL = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet afresh, with new classes; the record store stays unless cleared. */
	static void start(boolean clearRecords) throws Exception {
		final Object old = MIDletBridge.getCurrentMIDlet();
		if (old == null) {
			System.setProperty("java.awt.headless", "true");
			Thread t = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
							"--rms", "memory", "--appclasspath", "target/classes", "GameMIDlet" });
				}
			});
			t.setDaemon(true);
			t.start();
		} else {
			if (clearRecords) {
				MIDletBridge.getRecordStoreManager().deleteStores();
			}
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		waitFor(new Condition() {
			public boolean holds() {
				Object midlet = MIDletBridge.getCurrentMIDlet();
				return midlet != null && midlet != old && display() != null
						&& display().getCurrent() != null;
			}
		});
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Object canvas() {
		return display().getCurrent();
	}

	/** Presses each key and waits until the display's event queue has handled it. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			display().keyPressed(key);
			final boolean[] handled = new boolean[1];
			display().getDisplay().callSerially(new Runnable() {
				public void run() {
					handled[0] = true;
				}
			});
			waitFor(new Condition() {
				public boolean holds() {
					return handled[0];
				}
			});
		}
	}

	static Field field(String cls, String name) throws Exception {
		Field f = canvas().getClass().getClassLoader().loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of a game class, or a field of the canvas when cls is "this". */
	static Object get(String cls, String name) throws Exception {
		return "this".equals(cls) ? field("GameCanvas", name).get(canvas()) : field(cls, name).get(null);
	}

	/** A field of an object of the game, such as a screen that the canvas holds. */
	static Object member(Object obj, String name) throws Exception {
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	static void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	static int num(String name) throws Exception {
		return ((Integer) get("GameCanvas", name)).intValue();
	}

	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	static void waitFor(final String cls, final String name, final Object value) throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return value.equals(get(cls, name));
			}
		});
	}

	static void waitForState(final int state) throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return num("state") == state;
			}
		});
	}
}
