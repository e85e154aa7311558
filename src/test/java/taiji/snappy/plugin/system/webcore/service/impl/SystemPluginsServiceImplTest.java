/*
 * Tests SystemPluginsServiceImpl. Installing a plugin writes its record, items and functions.
 * Installing the same version again updates only the name and status. A later version rewrites the
 * items and drops any that are no longer declared. pluginCheck disables plugins missing from the
 * given map, along with their items and functions. Item names include the version, so each name
 * shows which install wrote it.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import static org.junit.jupiter.api.Assertions.*;
import static taiji.snappy.plugin.system.webcore.TestData.*;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import taiji.snappy.db.DataObject;
import taiji.snappy.webcore.plugin.model.ItemFunction;
import taiji.snappy.webcore.plugin.model.Plugin;
import taiji.snappy.webcore.plugin.model.PluginItem;

class SystemPluginsServiceImplTest {
	private final SystemPluginsServiceImpl plugins = new SystemPluginsServiceImpl();
	private final SystemItemsServiceImpl items = new SystemItemsServiceImpl();

	@BeforeAll
	static void database() throws Exception {
		openDatabase();
	}

	/**
	 * Each item gets one function, itemId + "_F", and the name 名称 + itemId + version. PI_1 at 1.0
	 * becomes 名称PI_11.0.
	 */
	private static Plugin plugin(String id, String name, String version, String... itemIds) {
		Plugin plugin = new Plugin();
		plugin.setId(id);
		plugin.setName(name);
		plugin.setVersion(version);
		plugin.setBuild("2026-12-01");
		for (String itemId : itemIds) {
			PluginItem item = new PluginItem(itemId, "名称" + itemId + version, "/" + itemId + ".do");
			item.getFunctions().add(new ItemFunction(itemId + "_F", "动作"));
			plugin.getItems().add(item);
		}
		return plugin;
	}

	@Test
	void initInstallsSyncsAndUpgrades() throws Exception {
		plugins.initPlugin(plugin("P_INIT", "插件", "1.0", "PI_1", "PI_2"));
		assertEquals("1.0", plugins.findPluginById("P_INIT").getString("pluginVersion"));
		assertEquals(1, items.findFunctionsByItemId("PI_2").size());
		// The plugin-items link tree names the plugin and, under it, each of its items.
		assertEquals("插件", items.getPLugInItemsLink().getName("P_INIT"));
		assertEquals("名称PI_11.0", items.getPLugInItemsLink().getChilds("P_INIT").getName("PI_1"));

		// the same version only syncs name and status
		plugins.stopPlugin("P_INIT");
		// PI_2 is not declared here yet stays enabled, and PI_1 keeps its 1.0 name.
		plugins.initPlugin(plugin("P_INIT", "插件新名", "1.0", "PI_1"));
		DataObject stored = plugins.findPluginById("P_INIT");
		assertEquals("插件新名", stored.getString("pluginName"));
		assertEquals(1, stored.getInt("pluginStatus"));
		assertEquals(1, items.findItemById("PI_2").getInt("itemStatus"));
		assertEquals("名称PI_11.0", items.findItemById("PI_1").getString("itemName"));

		// a later version re-initialises; the item no longer declared goes
		plugins.initPlugin(plugin("P_INIT", "插件新名", "1.10", "PI_1", "PI_3"));
		// 1.10 counts as later than 1.0. PI_1 is renamed and still has one function, so functions
		// are replaced rather than added.
		assertEquals("1.10", plugins.findPluginById("P_INIT").getString("pluginVersion"));
		assertEquals("名称PI_11.10", items.findItemById("PI_1").getString("itemName"));
		assertEquals(1, items.findFunctionsByItemId("PI_1").size());
		assertNotNull(items.findItemById("PI_3"));
		assertNull(items.findItemById("PI_2"));
		assertTrue(items.findFunctionsByItemId("PI_2").isEmpty());
	}

	@Test
	void checkStartStopAndQuery() throws Exception {
		plugins.initPlugin(plugin("P_KEEP", "保留插件", "1.0", "PK_1"));
		plugins.initPlugin(plugin("P_GONE", "消失插件", "1.0", "PG_1"));
		// The map holds only P_KEEP, so P_GONE is disabled along with its item and that item's
		// function.
		plugins.pluginCheck(Collections.singletonMap("P_KEEP", plugin("P_KEEP", "保留插件", "1.0")));
		assertEquals(1, plugins.findPluginById("P_KEEP").getInt("pluginStatus"));
		assertEquals(0, plugins.findPluginById("P_GONE").getInt("pluginStatus"));
		assertEquals(0, items.findItemById("PG_1").getInt("itemStatus"));
		assertEquals(0, items.findFunctionsByItemId("PG_1").get(0).getInt("functionStatus"));

		// Starting the plugin turns its item's function back on.
		plugins.startPlugin("P_GONE");
		assertEquals(1, items.findFunctionsByItemId("PG_1").get(0).getInt("functionStatus"));
		plugins.setPluginStatus(new String[] { "P_KEEP", "P_GONE" }, 0);
		// The P_ filter keeps out other plugins present in the shared database.
		assertEquals(2, plugins.query(values("name", "插件", "status", "0", "pluginNode", "9")).stream()
				.filter(p -> p.getString("pluginId").startsWith("P_")).count());
		// getAllSystemPlugins still lists P_KEEP while it is disabled.
		assertTrue(plugins.getAllSystemPlugins().stream().anyMatch(p -> "P_KEEP".equals(p.getString("pluginId"))));
	}
}
