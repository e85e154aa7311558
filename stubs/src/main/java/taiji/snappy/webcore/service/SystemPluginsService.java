/* Stand-in for the host framework's plug-in service interface, which the plug-in implements. */
package taiji.snappy.webcore.service;

import java.util.Map;

import taiji.snappy.db.DataObject;
import taiji.snappy.db.Result;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.webcore.plugin.model.Plugin;

public interface SystemPluginsService {

	public Result query(PageValues values) throws Exception;

	public DataObject findPluginById(String pluginId) throws Exception;

	public Result getAllSystemPlugins();

	public void pluginCheck(Map<String, Plugin> plugins);

	public void initPlugin(Plugin plugin) throws Exception;

	public void startPlugin(String pluginId);

	public void stopPlugin(String pluginId);

	public void setPluginStatus(String pluginId, int pluginStatus);

	public void setPluginStatus(String[] pluginIds, int pluginStatus);
}
