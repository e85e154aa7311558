/* Stand-in for the host framework's plug-in model: a function an item offers. */
package taiji.snappy.webcore.plugin.model;

public class ItemFunction {
	private final String id;
	private final String name;

	public ItemFunction(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
