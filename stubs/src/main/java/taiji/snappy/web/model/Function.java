/*
 * Stand-in for the host framework's web function config, as the plug-in descriptor declares it:
 * the action class, the beans it takes, the methods open without a login, and the forwards.
 */
package taiji.snappy.web.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Function {
	private String name;
	private String className;
	private String anonymous = "";
	private final Map<String, String> beans = new LinkedHashMap<String, String>();
	private final Map<String, Forward> forwards = new HashMap<String, Forward>();

	/** A copy for one request, so that changes to its forwards stay in that request. */
	public Function copy() {
		Function copy = new Function();
		copy.name = name;
		copy.className = className;
		copy.anonymous = anonymous;
		copy.beans.putAll(beans);
		forwards.values().forEach(f -> copy.addForward(new Forward(f.getId(), f.getUrl(), f.isRedirect())));
		return copy;
	}

	public Forward getForward(String id) {
		return forwards.get(id);
	}

	public void addForward(Forward forward) {
		forwards.put(forward.getId(), forward);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/** The methods, comma separated, that need no login. */
	public String getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}

	/** Bean property name to bean name. */
	public Map<String, String> getBeans() {
		return beans;
	}
}
