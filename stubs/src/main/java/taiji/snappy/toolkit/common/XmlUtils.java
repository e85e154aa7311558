/* Stand-in for the host framework's XML helpers. */
package taiji.snappy.toolkit.common;

public class XmlUtils {

	/** Escapes the text for an XML attribute; null stays null. */
	public static String filter(String text) {
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
