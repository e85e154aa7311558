/* Stand-in for the host framework's main-frame tree: what modules, menus and items share. */
package taiji.snappy.webcore.model;

import javax.servlet.http.HttpServletRequest;

public abstract class SystemNode {
	private String id;
	private String name;
	private String icon1;
	private String icon2;
	private String icon3;

	/** Whether the login of the request may open it. */
	public abstract boolean isPermitted(HttpServletRequest request);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public String getIcon3() {
		return icon3;
	}

	public void setIcon3(String icon3) {
		this.icon3 = icon3;
	}
}
