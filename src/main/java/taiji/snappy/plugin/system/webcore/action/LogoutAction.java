/*
 * Logs out the current user by marking them offline in SnappyWebSessionMonitor and notifying the
 * authentication service if one is set, then invalidates the session and returns "login".
 */
package taiji.snappy.plugin.system.webcore.action;

import taiji.snappy.plugin.system.webcore.service.AuthenticationService;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.model.LoginInfo;
import taiji.snappy.webcore.service.WebAction;

public class LogoutAction extends WebAction {
	private AuthenticationService authenticationService = null;

	public String execute() throws Exception {
		LoginInfo loginSession = LoginInfo.getLoginInfo();
		if (loginSession != null) {
			SnappyWebSessionMonitor.userOffline(loginSession.getId());
			if (getAuthenticationService() != null) {
				getAuthenticationService().logout(loginSession.getId());
			}
		}
		// Runs even with no LoginInfo, so an anonymous session is also discarded.
		getRequest().getSession().invalidate();
		return "login";
	}

	public AuthenticationService getAuthenticationService() {
		return authenticationService;
	}

	public void setAuthenticationService(AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}
}
