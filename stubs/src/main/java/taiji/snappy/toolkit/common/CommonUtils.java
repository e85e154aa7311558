/* Stand-in for the host framework's common helpers. */
package taiji.snappy.toolkit.common;

public class CommonUtils {

	/** The text, or "" for null. */
	public static String isNull(String text) {
		return text == null ? "" : text;
	}

	public static String arrayToString(String[] array, String separator) {
		return array == null ? null : String.join(separator, array);
	}
}
