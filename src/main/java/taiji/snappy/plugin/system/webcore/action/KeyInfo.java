package taiji.snappy.plugin.system.webcore.action;

import java.util.Date;

/**
 * An issued SSO key: the key, the user it was issued to and the time it was issued.
 */
public class KeyInfo {
	private final String key;
	private final String userId;
	private final Date time = new Date();

	public KeyInfo(String key, String userId) {
		this.key = key;
		this.userId = userId;
	}

	public String getKey() {
		return key;
	}

	public String getUserId() {
		return userId;
	}

	public Date getTime() {
		return time;
	}
}
