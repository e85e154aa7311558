/* Stand-in for the host framework's message to a user. */
package taiji.snappy.webcore.model;

import java.util.Date;

public class Message {
	private final String id;
	private final String type;
	private final String description;
	private String parameter;
	private final Date time = new Date();

	public Message(String id, String type, String description) {
		this.id = id;
		this.type = type;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public Date getTime() {
		return time;
	}
}
