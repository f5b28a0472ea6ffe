/*
 * Stores objects by string key in a Hashtable and lists every key that is put in a Vector, so a
 * key put twice is listed twice and remove drops one listing.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class ResourceCache {

	private Hashtable entries;
	private Vector keys;

	public ResourceCache() {
		entries = new Hashtable();
		keys = new Vector();
	}

	public final void put(String key, Object data) {
		entries.put(key, data);
		keys.addElement(key);
	}

	public final Object get(String key) {
			return entries.get(key);
	}

	public final void remove(String key) {
		entries.remove(key);
		keys.removeElement(key);
		System.out.println("delete "+key);
	}

}
