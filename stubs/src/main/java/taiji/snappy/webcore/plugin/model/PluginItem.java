/* Stand-in for the host framework's plug-in model: an item a plug-in offers, with its functions. */
package taiji.snappy.webcore.plugin.model;

import java.util.ArrayList;
import java.util.List;

public class PluginItem {
	private final String id;
	private final String name;
	private final String url;
	private final List<ItemFunction> functions = new ArrayList<ItemFunction>();

	public PluginItem(String id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public List<ItemFunction> getFunctions() {
		return functions;
	}
}
