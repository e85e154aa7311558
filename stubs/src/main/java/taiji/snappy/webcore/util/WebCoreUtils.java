/* Stand-in for the host framework's web-core helpers. */
package taiji.snappy.webcore.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import taiji.snappy.webcore.model.LoginInfo;
import taiji.snappy.webcore.model.MessageType;
import taiji.snappy.webcore.service.WebMessageService;

public class WebCoreUtils {

	/** The map's values in order; null gives an empty list. */
	public static <T> List<T> mapToList(Map<?, T> map) {
		return map == null ? new ArrayList<T>() : new ArrayList<T>(map.values());
	}

	/** Sets the theme of the current login. */
	public static void applyTheme(String theme) {
		LoginInfo login = LoginInfo.getLoginInfo();
		if (login != null) {
			login.setTheme(theme);
		}
	}

	/** Positive when the incoming version is the later one, 0 when they are equal. */
	public static int compareVersion(String stored, String incoming) {
		String[] a = String.valueOf(stored).split("\\.");
		String[] b = String.valueOf(incoming).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(y), Long.parseLong(x)) : y.compareTo(x);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** The message type's URL, or the message detail, with the id and parameter appended. */
	public static String getNoticeViewUrl(String type, String id, String parameter) {
		MessageType messageType = WebMessageService.getMessageType(type);
		String url = messageType == null || messageType.getTypeUrl() == null || messageType.getTypeUrl().length() == 0
				? "/message/detail.do" : messageType.getTypeUrl();
		url += (url.indexOf('?') < 0 ? "?" : "&") + "id=" + URLEncoder.encode(id, StandardCharsets.UTF_8);
		return parameter == null ? url : url + "&parameter=" + URLEncoder.encode(parameter, StandardCharsets.UTF_8);
	}
}
