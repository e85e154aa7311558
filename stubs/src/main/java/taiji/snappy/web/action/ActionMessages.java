/* Stand-in for the host framework's errors and messages of a request, shown by the views. */
package taiji.snappy.web.action;

import java.util.ArrayList;

public class ActionMessages extends ArrayList<String> {

	public void addError(String field, String message) {
		add(message);
	}

	public void addError(String message) {
		add(message);
	}

	public void addMessage(String message) {
		add(message);
	}
}
