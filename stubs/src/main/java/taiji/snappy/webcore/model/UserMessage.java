/* Stand-in for the host framework's message list of one user, with the time it last changed. */
package taiji.snappy.webcore.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserMessage {
	private final List<Message> messages = new ArrayList<Message>();
	private Date changeTime = new Date();

	public List<Message> getMessages() {
		return messages;
	}

	public Date getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(Date changeTime) {
		this.changeTime = changeTime;
	}

	public int getTotalSize() {
		return messages.size();
	}
}
