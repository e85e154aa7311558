/* Stand-in for the host framework's function of one request: the method called and its own copy of the config. */
package taiji.snappy.web.model;

public class WebFunction {
	private final Function function;
	private final String method;

	public WebFunction(Function function, String method) {
		this.function = function;
		this.method = method;
	}

	public Function getFunction() {
		return function;
	}

	public String getMethod() {
		return method;
	}

	public void setForward(String id, String url, boolean redirect) {
		function.addForward(new Forward(id, url, redirect));
	}
}
