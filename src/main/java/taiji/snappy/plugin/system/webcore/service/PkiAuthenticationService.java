/*
 * Declares login from a certificate plus signed data with a Properties context, returning a
 * String, and logout by session id.
 */
package taiji.snappy.plugin.system.webcore.service;

import java.util.Properties;

public interface PkiAuthenticationService {

	/**
	 * 根据证书、签名验证登录
	 */
	public String login(String certBase, String signData, Properties context) throws Exception;

	/**
	 * 注销用户
	 */
	public void logout(String sessionId) throws Exception;

}
