/* Stand-in for the host framework's login, stored in the session under snappy.login.session.key. */
package taiji.snappy.webcore.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import taiji.snappy.web.action.ActionLocal;

public class LoginInfo {
	private String id;
	private String loginId;
	private String name;
	private int level;
	private String theme;
	private List<String> functions = new ArrayList<String>();
	private String lastLoginMac;
	private String lastLoginIp;
	private Date lastLoginTime;
	private int loginTimes;

	/** The login of the current request, or null. */
	public static LoginInfo getLoginInfo() {
		HttpServletRequest request = ActionLocal.getRequest();
		return request == null ? null : getLoginInfo(request);
	}

	public static LoginInfo getLoginInfo(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (LoginInfo) session.getAttribute("snappy.login.session.key");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/** The ids of the items and functions the user may open. */
	public List<String> getFunctions() {
		return functions;
	}

	public void setFunctions(List<String> functions) {
		this.functions = functions;
	}

	public String getLastLoginMac() {
		return lastLoginMac;
	}

	public void setLastLoginMac(String lastLoginMac) {
		this.lastLoginMac = lastLoginMac;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getLoginTimes() {
		return loginTimes;
	}

	public void setLoginTimes(int loginTimes) {
		this.loginTimes = loginTimes;
	}
}
