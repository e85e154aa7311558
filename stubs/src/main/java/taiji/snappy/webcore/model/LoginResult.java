/* Stand-in for the host framework's login result: the login, or the reason it failed. */
package taiji.snappy.webcore.model;

public class LoginResult {
	private final LoginInfo loginInfo;
	private final String message;

	public LoginResult(LoginInfo loginInfo, String message) {
		this.loginInfo = loginInfo;
		this.message = message;
	}

	public boolean isSuccess() {
		return loginInfo != null;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public String getMessage() {
		return message;
	}
}
