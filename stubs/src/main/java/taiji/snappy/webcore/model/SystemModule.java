/* Stand-in for the host framework's main-frame module: permitted when one of its menus is. */
package taiji.snappy.webcore.model;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SystemModule extends SystemNode {
	private boolean openWindow;
	private boolean hideMenu;
	private final List<SystemMenu> menus = new ArrayList<SystemMenu>();

	public boolean isPermitted(HttpServletRequest request) {
		return menus.stream().anyMatch(menu -> menu.isPermitted(request));
	}

	public boolean isOpenWindow() {
		return openWindow;
	}

	public void setOpenWindow(boolean openWindow) {
		this.openWindow = openWindow;
	}

	public boolean isHideMenu() {
		return hideMenu;
	}

	public void setHideMenu(boolean hideMenu) {
		this.hideMenu = hideMenu;
	}

	public List<SystemMenu> getMenus() {
		return menus;
	}

	public void addMenu(SystemMenu menu) {
		menus.add(menu);
	}
}
