/*
 * Handles the login page. Without an authentication service, or with login checking off, every
 * visitor gets a guest LoginInfo. A request with action=login saves the user id and full-screen
 * setting in cookies, validates the input and calls the authentication service. Other requests
 * either prefill the form from those cookies or go straight to success when a LoginInfo already
 * exists. forwardToNoAuthMessage and forwardToErrorMessage are shared with CasLoginAction.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.Cookie;

import taiji.snappy.plugin.system.webcore.service.AuthenticationService;
import taiji.snappy.web.action.ActionLocal;
import taiji.snappy.web.model.Forward;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.model.LoginInfo;
import taiji.snappy.webcore.model.LoginResult;
import taiji.snappy.webcore.service.WebAction;
import taiji.snappy.webcore.util.WebCoreUtils;

public class LoginAction extends WebAction {
	private AuthenticationService authenticationService = null;

	public String execute() throws Exception {
		PageValues values = ActionLocal.getValues();
		String splashUrl = WebCoreConfiguration.getProperty("snappy.webcore.splash");
		boolean repeatLogin = Boolean.parseBoolean(WebCoreConfiguration.getProperty("snappy.webcore.repeat.login", "false"));
		// Login checking defaults to on and repeat logins default to off when the properties are
		// missing.
		boolean loginCheck = Boolean.parseBoolean(WebCoreConfiguration.getProperty("snappy.webcore.login.check", "true"));
		if (splashUrl != null && splashUrl.length() > 0) {
			getFunction().getFunction().getForward("success").setUrl(splashUrl);
		}
		// without authentication the visitor is logged in as guest
		if ((getAuthenticationService() == null) || (!loginCheck)) {
			LoginInfo loginSession = new LoginInfo();
			loginSession.setId("guest");
			loginSession.setName("GUEST");
			loginSession.setLastLoginMac(getValues().getStringValue("mac"));
			loginSession.setLastLoginIp(getRequest().getRemoteAddr());
			loginSession.setLastLoginTime(new Date());
			loginSession.setLoginTimes(1);

			getRequest().getSession().setAttribute("snappy.login.session.key", loginSession);

			return "success";
		}

		String action = values.getStringValue("action");
		if ("login".equals(action)) {
			String userid = values.getStringValue("userid");
			String password = values.getStringValue("password");

			// Cookies are written before validation, so even an empty user id is remembered, as an
			// empty encoded value, for 31536000 seconds, which is 365 days.
			Cookie cookie1 = new Cookie("taiji_login_setting_userid", URLEncoder.encode(userid == null ? "" : userid, "UTF-8"));
			cookie1.setPath("/");
			cookie1.setMaxAge(31536000);
			Cookie cookie2 = new Cookie("taiji_login_setting_fullscreen", values.getStringValue("fullScreen"));
			cookie2.setPath("/");
			cookie2.setMaxAge(31536000);
			getResponse().addCookie(cookie1);
			getResponse().addCookie(cookie2);

			if ((userid == null) || (userid.trim().equals(""))) {

				getErrors().addError("userid", "请输入用户名");

				log("未输入用户名", false);
				return "failed";
			}

			if ((password == null) || (password.trim().equals(""))) {

				// The missing-password error is filed under the "userid" field as well, not a
				// separate password field.
				getErrors().addError("userid", "请输入登录密码");

				log("未输入登录密码", false);
				return "failed";
			}

			Properties prop = new Properties();
			prop.setProperty("loginType", "passwordLogin");
			prop.setProperty("ip", getRequest().getRemoteAddr());
			// mac is added only when the request carries that value, so otherwise the service
			// receives no mac key.
			if (getValues().getObject("mac") != null) {
				prop.setProperty("mac", getValues().getStringValue("mac", ""));
			}
			LoginResult loginResult = getAuthenticationService().login(userid, password, prop);

			if (loginResult.isSuccess()) {

				if (loginResult.getLoginInfo().getFunctions().size() == 0) {

					return forwardToNoAuthMessage();
				}

				// kickUser runs before userOnline records this session, and its message names the
				// IP of the new login.
				String loginIp = getRequest().getRemoteAddr();
				if (!repeatLogin) {
					String message = "有相同的用户从IP“" + loginIp + "”登录系统，当前会话关闭";
					SnappyWebSessionMonitor.kickUser(loginResult.getLoginInfo().getId(), message);
				}

				getRequest().getSession().setAttribute("snappy.login.session.key", loginResult.getLoginInfo());

				SnappyWebSessionMonitor.userOnline(loginResult.getLoginInfo().getId(), getRequest().getSession());

				// Removes any kick-message attribute still on this session so it does not carry
				// into the new login.
				getRequest().getSession().removeAttribute("snappy.login.session.kick.message.key");

				WebCoreUtils.applyTheme(loginResult.getLoginInfo().getTheme());

				return "success";
			}

			getErrors().addError("error", loginResult.getMessage());

			log(loginResult.getMessage(), false);
			return "failed";
		}

		// Not a login submit: an existing LoginInfo means the user is already logged in, so the
		// form is skipped.
		LoginInfo loginSession = getLoginInfo();
		if (loginSession == null) {
			String userid = getValues().getStringValue("userid");

			Cookie[] cookie = getRequest().getCookies();

			for (int i = 0; (cookie != null) && (i < cookie.length); ++i) {
				// The cookie's user id fills the form only when the request gave none, and only
				// the value "1" turns full-screen on.
				if (((userid == null) || (userid.equals(""))) && (cookie[i].getName().equals("taiji_login_setting_userid"))) {
					getValues().setValue("userid", URLDecoder.decode(cookie[i].getValue(), "UTF-8"));
				}
				if (cookie[i].getName().equals("taiji_login_setting_fullscreen")) {
					String set = cookie[i].getValue();
					if ((set != null) && (set.equals("1")))
						getValues().setValue("fullScreen", "1");
				}
			}
			return null;
		}

		return "success";
	}

	/**
	 * Uses a configured no-auth page by adding a "noauth" forward to the current function at call
	 * time; without one, writes a fixed message via forwardToErrorMessage.
	 */
	protected String forwardToNoAuthMessage() throws Exception {
		String noAuthPage = WebCoreConfiguration.getProperty("snappy.webcore.noauth.page");
		if ((noAuthPage != null) && (noAuthPage.length() != 0)) {
			Forward forward = new Forward();
			forward.setId("noauth");
			forward.setUrl(noAuthPage);
			getFunction().getFunction().addForward(forward);

			return "noauth";
		}

		return forwardToErrorMessage("用户未绑定角色或功能，没有访问任何系统功能的权限");
	}

	/**
	 * Writes the message straight into the response body as UTF-8 text/html and returns "error";
	 * invalidating the session is left to the caller.
	 */
	protected String forwardToErrorMessage(String message) throws Exception {
		getResponse().setCharacterEncoding("UTF-8");
		getResponse().setContentType("text/html");
		getResponse().getWriter().println(message);

		return "error";
	}

	public AuthenticationService getAuthenticationService() {
		return authenticationService;
	}

	public void setAuthenticationService(AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}
}
