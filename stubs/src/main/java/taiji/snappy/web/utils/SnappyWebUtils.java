/* Stand-in for the host framework's web helpers. */
package taiji.snappy.web.utils;

import javax.servlet.http.HttpServletRequest;

public class SnappyWebUtils {

	/** A URL starting with '/' is inside this web application. */
	public static String getResourceUrl(HttpServletRequest request, String url) {
		return url.startsWith("/") ? request.getContextPath() + url : url;
	}

	/** The text cut to the limit, marked with "...". */
	public static String getLimitValue(String text, int limit) {
		return text == null || text.length() <= limit ? text : text.substring(0, limit) + "...";
	}
}
