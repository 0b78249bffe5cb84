/*
 * A LinkedHashMap in access order: each lookup moves its key to the end, and after each insertion
 * removeEldestEntry evicts the head once the size passes the limit.
 */
package mobi.normerio.lib.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxEntries entries that drops the least recently used one past that. Callers
 * share it across threads, so the methods they use are synchronized.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private final int maxEntries_;

	public LRUCache(int maxEntries) {
		// true selects access order; 16 and 0.75 are the usual default capacity and load factor.
		super(16, 0.75f, true);
		maxEntries_ = maxEntries;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxEntries_;
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	public synchronized V remove(Object key) {
		return super.remove(key);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}
}
