/* Stand-in for the host framework's user. */
package taiji.snappy.webcore.model.auth;

import java.util.Date;

public class User {
	private final String id;
	private final String name;
	private Date loginTime;

	public User(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}
}
