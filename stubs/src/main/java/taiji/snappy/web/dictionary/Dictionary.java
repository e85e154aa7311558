/* Stand-in for the host framework's dictionary: keyed names, each with optional child dictionaries. */
package taiji.snappy.web.dictionary;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary {
	private final Map<String, String> names = new LinkedHashMap<String, String>();
	private final Map<String, Dictionary> childs = new HashMap<String, Dictionary>();

	public void add(String key, String name) {
		names.put(key, name);
	}

	public void add(String key, String name, Dictionary child) {
		names.put(key, name);
		childs.put(key, child);
	}

	public String getName(String key) {
		return names.get(key);
	}

	public Dictionary getChilds(String key) {
		return childs.get(key);
	}
}
