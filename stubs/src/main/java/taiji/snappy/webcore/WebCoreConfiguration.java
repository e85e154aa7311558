/*
 * Stand-in for the host framework's settings: the plug-in's settings file and the host's, each key
 * overridable by a -D system property.
 */
package taiji.snappy.webcore;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WebCoreConfiguration {
	private static final Properties settings = new Properties();

	static {
		for (String file : new String[] { "/snappy-webcore.properties", "/snappy-host.properties" }) {
			try (Reader reader = new InputStreamReader(WebCoreConfiguration.class.getResourceAsStream(file), StandardCharsets.UTF_8)) {
				settings.load(reader);
			} catch (Exception e) {
				throw new IllegalStateException(file + " cannot be read", e);
			}
		}
	}

	public static String getProperty(String key) {
		return System.getProperty(key, settings.getProperty(key));
	}

	public static String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}
}
