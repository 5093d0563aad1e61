/*
 * Holds up to a fixed number of Cacheable objects by key and evicts the least recently used one.
 * Each hit or put records, in mapTimes, the milliseconds since the cache was created. A put that
 * overflows the limit removes the entry with the smallest recorded time.
 */
package symeto.dayplanning.common;

import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

public class Cache {

	public Cache(int cache_size) {
		max_objects = cache_size;
		mapObjects = new TreeMap<Integer, Cacheable>();
		mapTimes = new TreeMap<Integer, Integer>();
		createTime = new GregorianCalendar().getTimeInMillis();
	}

	private int getElapse() {
		GregorianCalendar calendar = new GregorianCalendar();
		return (int) (calendar.getTimeInMillis() - createTime);
	}

	public Cacheable getObject(int key) {
		Cacheable item = null;
		if ((item = mapObjects.get(key)) != null) {
			// An item whose own key no longer matches its slot is removed and reported as a miss.
			if (item.getKey() != key) {
				item = null;
				removeObject(key);
			} else {
				int elapse = getElapse();
				key = item.getKey();
				mapTimes.put(key, elapse);
			}
		}
		return item;
	}

	public void putObject(Cacheable item) {
		mapObjects.put(item.getKey(), item);
		int elapse = getElapse();
		mapTimes.put(item.getKey(), elapse);
		if (mapObjects.size() > max_objects) {
			// remove LRU
			elapse = 0;
			int eldest = 0;
			for (Map.Entry<Integer, Integer> entry : mapTimes.entrySet()) {
				int value = entry.getValue();
				// An elapse of 0 marks that no candidate has been picked yet. Example: times
				// {3:10, 5:40, 9:25} evict key 3.
				if (elapse == 0 || value < elapse) {
					elapse = value;
					eldest = entry.getKey();
				}
			}
			removeObject(eldest);
		}
	}

	private void removeObject(int key) {
		mapObjects.remove(key);
		mapTimes.remove(key);
	}

	private final int max_objects;
	private final TreeMap<Integer, Cacheable> mapObjects;
	private final TreeMap<Integer, Integer> mapTimes;
	private final long createTime;

}
