/* Stand-in for the host framework's message type: id, name and an optional view URL. */
package taiji.snappy.webcore.model;

public class MessageType {
	private final String id;
	private final String name;
	private String typeUrl;

	public MessageType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTypeUrl() {
		return typeUrl;
	}

	public void setTypeUrl(String typeUrl) {
		this.typeUrl = typeUrl;
	}
}
