/* Stand-in for the host framework's pool of named dictionaries. */
package taiji.snappy.webcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import taiji.snappy.web.dictionary.Dictionary;

public class DictionaryPool {
	private static final Map<String, Dictionary> dictionaries = new ConcurrentHashMap<String, Dictionary>();

	public static void putDictionary(String name, Dictionary dictionary) {
		dictionaries.put(name, dictionary);
	}

	public static Dictionary getDictionary(String name) {
		return dictionaries.get(name);
	}

	/** Joins the names of the keys; a key with no name stands for itself. */
	public static String getName(String dictionary, String[] keys, String separator) {
		Dictionary dic = getDictionary(dictionary);
		StringBuilder names = new StringBuilder();
		for (int i = 0; keys != null && i < keys.length; i++) {
			String name = dic == null ? null : dic.getName(keys[i]);
			names.append(i == 0 ? "" : separator).append(name == null ? keys[i] : name);
		}
		return names.toString();
	}
}
