/* Stand-in for the host framework's per-thread request context: request, response, values, function, errors and messages. */
package taiji.snappy.web.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import taiji.snappy.web.model.WebFunction;
import taiji.snappy.web.page.PageValues;

public class ActionLocal {
	private static final ThreadLocal<ActionLocal> current = new ThreadLocal<ActionLocal>();

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final PageValues values;
	private final WebFunction function;
	private final ActionMessages errors = new ActionMessages();
	private final ActionMessages messages = new ActionMessages();

	private ActionLocal(HttpServletRequest request, HttpServletResponse response, PageValues values, WebFunction function) {
		this.request = request;
		this.response = response;
		this.values = values;
		this.function = function;
	}

	public static void set(HttpServletRequest request, HttpServletResponse response, PageValues values, WebFunction function) {
		current.set(new ActionLocal(request, response, values, function));
	}

	public static void clear() {
		current.remove();
	}

	public static HttpServletRequest getRequest() {
		return current.get() == null ? null : current.get().request;
	}

	public static HttpServletResponse getResponse() {
		return current.get().response;
	}

	public static PageValues getValues() {
		return current.get().values;
	}

	public static WebFunction getFunction() {
		return current.get().function;
	}

	public static ActionMessages getErrors() {
		return current.get().errors;
	}

	public static ActionMessages getMessages() {
		return current.get().messages;
	}
}
