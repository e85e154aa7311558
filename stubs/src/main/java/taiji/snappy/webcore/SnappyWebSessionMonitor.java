/*
 * Stand-in for the host framework's session monitor: who is online with which sessions. As a
 * session listener it takes sessions that end (logout, invalidate, time-out) off the list.
 */
package taiji.snappy.webcore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import taiji.snappy.webcore.model.LoginInfo;

public class SnappyWebSessionMonitor implements HttpSessionListener {
	private static final Map<String, List<HttpSession>> online = new LinkedHashMap<String, List<HttpSession>>();

	public static synchronized void userOnline(String userId, HttpSession session) {
		List<HttpSession> sessions = online.computeIfAbsent(userId, id -> new ArrayList<HttpSession>());
		if (!sessions.contains(session)) {
			sessions.add(session);
		}
	}

	public static synchronized void userOffline(String userId) {
		online.remove(userId);
	}

	public static synchronized String[] getOnlineUsers() {
		return online.keySet().toArray(new String[0]);
	}

	public static synchronized int getOnlineUserNumber() {
		return online.size();
	}

	/** The login of one of the user's sessions, or null. */
	public static synchronized LoginInfo getLoginSession(String userId) {
		for (HttpSession session : online.getOrDefault(userId, new ArrayList<HttpSession>())) {
			try {
				LoginInfo login = (LoginInfo) session.getAttribute("snappy.login.session.key");
				if (login != null) {
					return login;
				}
			} catch (IllegalStateException ended) {
				// the session has ended meanwhile
			}
		}
		return null;
	}

	/** Logs the user's sessions out, leaving the message in them. */
	public static synchronized void kickUser(String userId, String message) {
		List<HttpSession> sessions = online.remove(userId);
		for (int i = 0; sessions != null && i < sessions.size(); i++) {
			try {
				sessions.get(i).removeAttribute("snappy.login.session.key");
				sessions.get(i).setAttribute("snappy.login.session.kick.message.key", message);
			} catch (IllegalStateException ended) {
				// the session has ended meanwhile
			}
		}
	}

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		synchronized (SnappyWebSessionMonitor.class) {
			online.values().forEach(sessions -> sessions.remove(event.getSession()));
			online.values().removeIf(List::isEmpty);
		}
	}
}
