/* Stand-in for the host framework's main-frame menu: permitted when one of its items is. */
package taiji.snappy.webcore.model;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SystemMenu extends SystemNode {
	private int level;
	private final List<SystemItem> items = new ArrayList<SystemItem>();

	public boolean isPermitted(HttpServletRequest request) {
		return items.stream().anyMatch(item -> item.isPermitted(request));
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<SystemItem> getItems() {
		return items;
	}

	public void addItem(SystemItem item) {
		items.add(item);
	}
}
