/*
 * Logs in a user already identified by a CAS client filter, reading the user id from the session
 * instead of a form, and on success sets up the session the same way LoginAction does. Users
 * unknown to the authentication service are logged in under a configured default role. Every
 * failure path invalidates the session and writes a plain-text message through
 * forwardToErrorMessage.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.util.Properties;

import taiji.snappy.plugin.system.webcore.service.PkiAuthenticationService;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.model.LoginResult;
import taiji.snappy.webcore.util.WebCoreUtils;

public class CasLoginAction extends LoginAction {

	private PkiAuthenticationService pkiAuthenticationService = null;

	@Override
	public String execute() throws Exception {
		String splashUrl = WebCoreConfiguration.getProperty("snappy.webcore.splash");
		boolean repeatLogin = Boolean.parseBoolean(WebCoreConfiguration.getProperty("snappy.webcore.repeat.login", "false"));
		if (splashUrl != null && splashUrl.length() > 0) {
			// When a splash URL is configured, the "success" forward of this function is pointed
			// at it before any login happens.
			getFunction().getFunction().getForward("success").setUrl(splashUrl);
		}

		// user id placed in the session by the CAS client filter
		String userId = (String) getRequest().getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user");

		if (userId == null || userId.trim().length() == 0) {

			getRequest().getSession().invalidate();

			return forwardToErrorMessage("未指定用户ID，无法登录");
		}

		LoginResult loginResult = null;
		// A null from getUserById marks an id with no local account; that branch calls the
		// three-argument login with the default role first and the user id in the other two
		// places, and sends no login-type, ip or mac properties.
		if (getAuthenticationService().getUserById(userId) == null) {
			String defaultRole = WebCoreConfiguration.getProperty("snappy.webcore.caslogin.default.role");
			if (defaultRole == null || defaultRole.trim().length() == 0) {

				getRequest().getSession().invalidate();

				return forwardToErrorMessage("未配置默认角色，无法登录");
			}
			loginResult = getAuthenticationService().login(defaultRole, userId, userId);
		} else {
			Properties prop = new Properties();
			prop.setProperty("loginType", "casLogin");
			prop.setProperty("ip", getRequest().getRemoteAddr());
			if (getValues().getObject("mac") != null) {
				prop.setProperty("mac", getValues().getStringValue("mac", ""));
			}
			loginResult = getAuthenticationService().login(userId, null, prop);
		}

		if (loginResult.isSuccess()) {

			// Unlike LoginAction, a successful login with zero functions also invalidates the
			// session before forwarding to the no-auth message.
			if (loginResult.getLoginInfo().getFunctions().size() == 0) {

				getRequest().getSession().invalidate();

				return forwardToNoAuthMessage();
			}

			String loginIp = getRequest().getRemoteAddr();
			if (!repeatLogin) {
				String message = "有相同的用户从IP“" + loginIp + "”登录系统，当前会话关闭";
				// kickUser is called before userOnline records this session, with a message naming
				// the IP of the new login.
				SnappyWebSessionMonitor.kickUser(loginResult.getLoginInfo().getId(), message);
			}

			getRequest().getSession().setAttribute("snappy.login.session.key", loginResult.getLoginInfo());

			SnappyWebSessionMonitor.userOnline(loginResult.getLoginInfo().getId(), getRequest().getSession());

			getRequest().getSession().removeAttribute("snappy.login.session.kick.message.key");

			WebCoreUtils.applyTheme(loginResult.getLoginInfo().getTheme());

			return "success";

		}

		// Reached only for a failed login; the result message is logged and also written to the
		// response.
		getRequest().getSession().invalidate();

		log(loginResult.getMessage(), false);
		return forwardToErrorMessage(loginResult.getMessage());
	}

	public PkiAuthenticationService getPkiAuthenticationService() {
		return pkiAuthenticationService;
	}

	public void setPkiAuthenticationService(PkiAuthenticationService pkiAuthenticationService) {
		this.pkiAuthenticationService = pkiAuthenticationService;
	}

}
