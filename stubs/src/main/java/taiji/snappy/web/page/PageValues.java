/* Stand-in for the host framework's request values: one value is a String, several a String[]. */
package taiji.snappy.web.page;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import taiji.snappy.db.DataObject;

public class PageValues {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Map<String, Object> getValues() {
		return values;
	}

	public Object getObject(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public String getStringValue(String name) {
		Object value = values.get(name);
		if (value instanceof String[]) {
			String[] array = (String[]) value;
			return array.length == 0 ? null : array[0];
		}
		return value == null ? null : String.valueOf(value);
	}

	public String getStringValue(String name, String defaultValue) {
		String value = getStringValue(name);
		return value == null ? defaultValue : value;
	}

	/** The values of a name, one value given as a one-element array. */
	public String[] getStringArrayValue(String name) {
		Object value = values.get(name);
		if (value == null || value instanceof String[]) {
			return (String[]) value;
		}
		return new String[] { String.valueOf(value) };
	}

	/** One value split by the regular expression; several values as they are. */
	public String[] getStringArrayValue(String name, String regex) {
		Object value = values.get(name);
		if (value == null || value instanceof String[]) {
			return (String[]) value;
		}
		return String.valueOf(value).split(regex);
	}

	public long getLongValue(String name, long defaultValue) {
		String value = getStringValue(name);
		return value == null || value.trim().length() == 0 ? defaultValue : Long.parseLong(value.trim());
	}

	/** Copies all values into the row. */
	public void toBean(DataObject bean) {
		bean.putAll(values);
	}

	/** Copies the bean's getter values in. */
	public void setBeanValue(Object bean) throws Exception {
		for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
			if (property.getReadMethod() != null) {
				values.put(property.getName(), property.getReadMethod().invoke(bean));
			}
		}
	}
}
