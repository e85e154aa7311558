/* Stand-in for the host framework's function of one request: its own copy of the config. */
package taiji.snappy.web.model;

public class WebFunction {
	private final Function function;

	public WebFunction(Function function) {
		this.function = function;
	}

	public Function getFunction() {
		return function;
	}

	public void setForward(String id, String url, boolean redirect) {
		function.addForward(new Forward(id, url, redirect));
	}
}
