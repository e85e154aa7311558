/* Stand-in for the host framework's plug-in model: a plug-in as its descriptor declares it. */
package taiji.snappy.webcore.plugin.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import taiji.snappy.web.model.Function;

public class Plugin {
	private String id;
	private String name;
	private String version;
	private String build;
	private String init;
	private final List<PluginItem> items = new ArrayList<PluginItem>();
	private final List<Object> parameterTypes = new ArrayList<Object>();
	private final Map<String, Function> functions = new LinkedHashMap<String, Function>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	/** The class name of the plug-in's initialisation. */
	public String getInit() {
		return init;
	}

	public void setInit(String init) {
		this.init = init;
	}

	public List<PluginItem> getItems() {
		return items;
	}

	public List<Object> getParameterTypes() {
		return parameterTypes;
	}

	/** The web functions, by name. */
	public Map<String, Function> getFunctions() {
		return functions;
	}
}
