/* Stand-in for the host framework's theme: id and name. */
package taiji.snappy.web.bean;

public class Theme {
	private final String id;
	private final String name;

	public Theme(String id, String name) {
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
