/* Stand-in for the host framework's bean registry. */
package taiji.snappy.web.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeanFactory {
	private static final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();

	/** The registered bean, or null. */
	public static Object getBean(String name) {
		return beans.get(name);
	}

	public static void registerBean(String name, Object bean) {
		beans.put(name, bean);
	}
}
