/*
 * Keeps the systemdb records of plugins, their items and item functions in step with the plugin
 * definitions loaded at runtime. initPlugin inserts a new plugin row, or rebuilds the item and
 * function bindings of a stored plugin when the version check passes; otherwise it only syncs
 * name, description and status. After an insert or rebuild, it also initialises the plugin's
 * parameter types through a bean looked up by name. pluginCheck stops every enabled plugin whose
 * id is absent from the supplied map. Every status change, single or batched, goes through the
 * array form of setPluginStatus, which updates functions, then items, then plugins.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

import taiji.snappy.db.DataObject;
import taiji.snappy.db.Result;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.utils.BeanFactory;
import taiji.snappy.webcore.plugin.model.ItemFunction;
import taiji.snappy.webcore.plugin.model.Plugin;
import taiji.snappy.webcore.plugin.model.PluginItem;
import taiji.snappy.webcore.service.SnappydbServiceTemplate;
import taiji.snappy.webcore.service.SystemParameterService;
import taiji.snappy.webcore.service.SystemPluginsService;
import taiji.snappy.webcore.util.WebCoreUtils;

public class SystemPluginsServiceImpl extends SnappydbServiceTemplate
        implements SystemPluginsService {

    @Override
    public Result query(PageValues values) throws Exception {
        DataObject queryValue = new DataObject();
        queryValue.putAll(values.getValues());
        // pluginNode is set after the page values are copied in, so it is applied on top of them.
        queryValue.setValue("pluginNode", "0");
        return executeQuery("systemdb.systemPlugins.query", queryValue);
    }

    @Override
    public DataObject findPluginById(String pluginId) throws Exception {
        DataObject queryValue = new DataObject();
        queryValue.setValue("pluginId", pluginId);
        queryValue.setValue("pluginNode", "0");
        // Only the first matching row is returned.
        return executeQueryFirstRow(
                "systemdb.systemPlugins.findPluginDetailByPluginId",
                queryValue);
    }

    @Override
    public Result getAllSystemPlugins() {
        return findAll("systemdb.systemPlugins");
    }

    @Override
    public void pluginCheck(Map<String, Plugin> plugins) {
        DataObject queryValue = new DataObject();
        // Only plugins stored as enabled (status 1) are loaded, so plugins that are already
        // stopped are not updated again.
        queryValue.setValue("pluginStatus", 1);
        List<DataObject> datas = executeQuery("systemdb.systemPlugins.findPluginByPluginStatus",
                queryValue);
        if (datas != null && datas.size() > 0) {
            // Starts as null and grows by one id for each enabled plugin missing from the map;
            // ArrayUtils.add returns a new array each time. For example, enabled ids A, B and C
            // with only B in the map give {A, C}.
            String[] unValidPlugins = null;
            for (int i = 0; i < datas.size(); i++) {
                DataObject data = datas.get(i);
                String id = data.getString("pluginId");
                if (!plugins.containsKey(id)) {
                    if (unValidPlugins == null) {
                        unValidPlugins = new String[] { id };
                    } else {
                        unValidPlugins = (String[]) ArrayUtils.add(
                                unValidPlugins, id);
                    }
                }
            }
            // Still null when every enabled plugin was found, in which case no status update is
            // issued.
            if (unValidPlugins != null) {
                setPluginStatus(unValidPlugins, 0);
            }
        }
    }

    @Override
    public void initPlugin(Plugin plugin) throws Exception {
        String pluginId = plugin.getId();
        String pluginName = plugin.getName();
        String pluginVersion = plugin.getVersion();
        // The description is always the empty string, so the sync branch below resets any stored
        // description to it.
        String pluginDescription = "";
        boolean pluginInit = false;
        // A stored row decides between first install and the upgrade or sync path.
        DataObject plugInData = findById("systemdb.systemPlugins", pluginId);
        if (plugInData == null) {
            plugInData = new DataObject();
            plugInData.setValue("pluginId", pluginId);
            plugInData.setValue("pluginName", pluginName);
            plugInData.setValue("pluginVersion", pluginVersion);
            plugInData.setValue("pluginBuildDate", plugin.getBuild());
            plugInData.setValue("pluginInstallDate", new Date());
            plugInData.setValue("pluginUpdateDate", new Date());
            plugInData.setValue("pluginDescription", pluginDescription);
            plugInData.setValue("pluginStatus", 1);
            create("systemdb.systemPlugins", plugInData);
            // Marks that the item, function and parameter setup below must run.
            pluginInit = true;
        } else {
            // 通过版本比较是否需要更新插件内容
            String dbVersion = plugInData.getString("pluginVersion");
            // Re-initialisation runs only when compareVersion returns a positive value for (stored
            // version, incoming version), that is when the incoming version is the later one. Equal
            // versions fall through to the lighter name and status sync below.
            if (WebCoreUtils.compareVersion(dbVersion, pluginVersion) > 0) {
                pluginInit = true;
                // Function links are removed before item bindings, the same functions-then-items
                // order used by setPluginStatus.
                DataObject deleteValue = new DataObject();
                deleteValue.setValue("pluginId", pluginId);
                // 删除插件原有通道绑定信息
                execute("systemdb.systemItems.deleteItemFunctionByPluginId",
                        deleteValue);
                execute("systemdb.systemItems.deleteBindItemByPluginId",
                        deleteValue);
                plugInData.setValue("pluginName", pluginName);
                plugInData.setValue("pluginVersion", pluginVersion);
                plugInData.setValue("pluginBuildDate", plugin.getBuild());
                plugInData.setValue("pluginUpdateDate", new Date());
                plugInData.setValue("pluginStatus", 1);
                update("systemdb.systemPlugins", plugInData);
            } else if (plugInData.getInt("pluginStatus") == 0
                    || !pluginName.equals(plugInData.getString("pluginName"))
                    || !pluginDescription.equals(plugInData
                            .getString("pluginDescription"))) {
                // Runs only when the version check did not pass and the plugin is stopped or its
                // name or description differs.
                plugInData.setValue("pluginName", pluginName);
                plugInData.setValue("pluginDescription", pluginDescription);
                update("systemdb.systemPlugins", plugInData);
                // The status read here is still the stored value, since only name and description
                // were changed. Re-enabling through setPluginStatus also enables the plugin's
                // items and functions.
                if (plugInData.getInt("pluginStatus") == 0) {
                    setPluginStatus(pluginId, 1);
                }
            }
        }

        if (pluginInit) {
            // 初始化通道绑定信息
            if (plugin.getItems() != null) {
                // Collects the id of each declared item for the exclusion delete below;
                // ArrayUtils.add accepts the initial null and creates a one-element array.
                String[] itemIds = null;
                for (int i = 0; i < plugin.getItems().size(); i++) {
                    PluginItem item = plugin.getItems().get(i);
                    String itemId = item.getId();
                    String itemName = item.getName();
                    String itemUrl = item.getUrl();
                    DataObject itemValue = findById("systemdb.systemItems",
                            itemId);
                    // An existing item row keeps its stored itemStatus, but is reassigned to this
                    // plugin and marked bound again.
                    if (itemValue == null) {
                        itemValue = new DataObject();
                        itemValue.setValue("itemId", itemId);
                        itemValue.setValue("itemName", itemName);
                        itemValue.setValue("itemUrl", itemUrl);
                        itemValue.setValue("pluginId", pluginId);
                        itemValue.setValue("pluginUnbind", "0");
                        itemValue.setValue("itemStatus", "1");
                        create("systemdb.systemItems", itemValue);
                    } else {
                        itemValue.setValue("itemName", itemName);
                        itemValue.setValue("itemUrl", itemUrl);
                        itemValue.setValue("pluginId", pluginId);
                        itemValue.setValue("pluginUnbind", "0");
                        update("systemdb.systemItems", itemValue);
                    }
                    itemIds = (String[]) ArrayUtils.add(itemIds, itemId);
                    // The null check on getFunctions is re-evaluated on every pass. Functions are
                    // always inserted with create, never looked up first.
                    for (int j = 0; item.getFunctions() != null
                            && j < item.getFunctions().size(); j++) {
                        ItemFunction function = item.getFunctions().get(j);
                        String functionId = function.getId();
                        String functionName = function.getName();
                        DataObject functionValue = new DataObject();
                        functionValue.setValue("functionId", functionId);
                        functionValue.setValue("itemId", itemId);
                        functionValue.setValue("functionName", functionName);
                        functionValue.setValue("functionStatus", "1");
                        create("systemdb.systemFunctions", functionValue);
                    }
                }

                // Removes this plugin's items, and their functions, whose ids are not in itemIds.
                // For example, if X and Y were stored and only X is now declared, Y goes.
                DataObject deleteValue = new DataObject();
                deleteValue.setValue("pluginId", pluginId);
                deleteValue.setValue("itemIds", itemIds);
                // 清除所有已被删除的数据
                execute(
                        "systemdb.systemItems.deleteItemFunctionByPluginIdAndExcludeItems",
                        deleteValue);
                execute(
                        "systemdb.systemItems.deleteItemByPluginIdAndExcludeItems",
                        deleteValue);
            }
            // 初始化默认参数信息
            SystemParameterService systemParameterService = (SystemParameterService) BeanFactory
                    .getBean("systemParameterService");
            // Parameter setup runs whenever pluginInit is true, even when the plugin declares no
            // items, and is skipped if the bean lookup yields null.
            if (systemParameterService != null) {
                systemParameterService.initParameters(plugin
                        .getParameterTypes());
            }
        }
    }

    /**
     * Status 1 means enabled, the same value initPlugin writes on install.
     */
    @Override
    public void startPlugin(String pluginId) {
        // 启用插件
        setPluginStatus(pluginId, 1);
    }

    /**
     * Status 0 means stopped, the value pluginCheck applies to plugins missing from the map.
     */
    @Override
    public void stopPlugin(String pluginId) {
        // 停用插件
        setPluginStatus(pluginId, 0);
    }

    @Override
    public void setPluginStatus(String pluginId, int pluginStatus) {
        // Wraps the id in a one-element array, so single and batch changes share one path.
        setPluginStatus(new String[] { pluginId }, pluginStatus);
    }

    @Override
    public void setPluginStatus(String[] pluginIds, int pluginStatus) {
        // A null or empty array issues no statements.
        if (pluginIds != null && pluginIds.length > 0) {
            // 设置插件状态，同时设置插件下功能模块和动作的状态
            List<DataObject> dataList = new ArrayList<DataObject>();
            // Builds one parameter row per plugin id, all with the same status; each of the three
            // statements below receives the whole list.
            for (int i = 0; i < pluginIds.length; i++) {
                DataObject dataValue = new DataObject();
                dataValue.setValue("pluginId", pluginIds[i]);
                dataValue.setValue("status", pluginStatus);
                dataList.add(dataValue);
            }
            // Functions are updated first, then items, then the plugin rows themselves.
            execute("systemdb.systemFunctions.updateFunctionStatusByPluginId",
                    dataList);
            execute("systemdb.systemItems.updateItemStatusByPluginId", dataList);
            execute("systemdb.systemPlugins.updatePluginStatusByPluginId",
                    dataList);
        }
    }

}
