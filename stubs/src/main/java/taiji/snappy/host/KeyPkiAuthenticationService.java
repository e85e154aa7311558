/* Sign-in stand-in (not a real PKI service): the key check is against the user's PKI key in snappy-users.properties. */
package taiji.snappy.host;

import java.util.Properties;

import taiji.snappy.plugin.system.webcore.service.PkiAuthenticationService;

public class KeyPkiAuthenticationService implements PkiAuthenticationService {
	private final UserAuthenticationService users;

	public KeyPkiAuthenticationService(UserAuthenticationService users) {
		this.users = users;
	}

	/** null when the key is the user's, else the reason. */
	public String login(String userId, String authKey, Properties context) throws Exception {
		String key = users.getPkiKey(userId);
		return key != null && key.equals(authKey) ? null : "证书验证失败，用户或密钥不正确";
	}

	public void logout(String sessionId) throws Exception {
	}
}
