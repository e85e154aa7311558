/*
 * Shows and handles the change-password form for the logged-in user, checking the old password and
 * storing the new one through the authentication service.
 */
package taiji.snappy.plugin.system.webcore.action;

import taiji.snappy.plugin.system.webcore.service.AuthenticationService;
import taiji.snappy.webcore.model.LoginInfo;
import taiji.snappy.webcore.service.WebAction;

/**
 * 密码修改<br>
 */
public class PasswordAction extends WebAction {
	private AuthenticationService authenticationService = null;

	public String execute() throws Exception {
		String method = getValues().getStringValue("method", "");
		// Takes the login from LoginInfo.getLoginInfo(). The id and name are put in the values on
		// every call, so they are present whether or not a save is made.
		LoginInfo loginSession = LoginInfo.getLoginInfo();
		String userId = loginSession.getId();
		String userName = loginSession.getName();
		getValues().setValue("userId", userId);
		getValues().setValue("userName", userName);
		if (method.equals("save")) {
			String oldPassword = getValues().getStringValue("oldPassword");
			String newPassword = getValues().getStringValue("newPassword");
			// modifyPassword reports success as null and failure as a message text, which goes to
			// the errors. Both paths return "default".
			String message = getAuthenticationService().modifyPassword(userId,
					oldPassword, newPassword);
			if (message == null) {
				getMessages().addMessage("修改成功");
			} else {
				getErrors().addError(message);
			}
		}
		return "default";
	}

	public AuthenticationService getAuthenticationService() {
		return this.authenticationService;
	}

	public void setAuthenticationService(
			AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}
}
