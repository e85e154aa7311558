/* Stand-in for the host framework's data row: a map with typed getters. */
package taiji.snappy.db;

import java.util.HashMap;

public class DataObject extends HashMap<String, Object> {

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** Numbers or numeric strings; a missing value is 0. */
	public int getInt(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null || value.toString().trim().length() == 0 ? 0 : Integer.parseInt(value.toString().trim());
	}

	public void setValue(String key, Object value) {
		put(key, value);
	}
}
