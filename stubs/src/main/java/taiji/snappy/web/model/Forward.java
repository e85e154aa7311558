/* Stand-in for the host framework's forward: where a result id leads (a server forward, or a redirect). */
package taiji.snappy.web.model;

public class Forward {
	private String id;
	private String url;
	private boolean redirect;

	public Forward() {
	}

	public Forward(String id, String url, boolean redirect) {
		this.id = id;
		this.url = url;
		this.redirect = redirect;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isRedirect() {
		return redirect;
	}
}
