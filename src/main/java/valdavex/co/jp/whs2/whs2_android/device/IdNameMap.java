/*
 * Keeps names keyed by int id, and the first name stored for an id wins; add stores an empty name.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import java.util.HashMap;

public class IdNameMap {
	HashMap<Integer, String> map = new HashMap<Integer, String>();

	private boolean containsId(int id) {
		return this.map.containsKey(id);
	}

	public int size() {
		return map.size();
	}

	public void add(int id) {
		put(id, "");
	}

    public void put(int id, String name) {
        if (containsId(id)) {
            return;
        }

        map.put(id, name);
    }

    /**
     * Returns the live map. clear and reset each install a fresh map, so a map returned earlier
     * keeps its old entries.
     */
    public HashMap<Integer, String> getMap() {
        return this.map;
    }

	public void clear() {
		this.map = new HashMap<Integer, String>();
	}

	public void reset() {
		this.map = new HashMap<Integer, String>();
	}
}
