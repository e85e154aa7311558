/* Stand-in for the host framework's main-frame item: permitted when its id is among the login's functions. */
package taiji.snappy.webcore.model;

import javax.servlet.http.HttpServletRequest;

public class SystemItem extends SystemNode {
	private String url;

	public boolean isPermitted(HttpServletRequest request) {
		LoginInfo login = LoginInfo.getLoginInfo(request);
		return login != null && login.getFunctions().contains(getId());
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
