/*
 * Tests SystemMenusServiceImpl together with SystemItemsServiceImpl. Creating a menu stores the
 * items checked in chkItems as ordered links. Updating replaces those links, and deleting removes
 * them. Disabling a menu hides it from findMenusByModuleId. Menu ids are generated, so menuOf
 * reads them back through the module.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import static org.junit.jupiter.api.Assertions.*;
import static taiji.snappy.plugin.system.webcore.TestData.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import taiji.snappy.db.DataObject;

class SystemMenusServiceImplTest {
	private final SystemMenusServiceImpl menus = new SystemMenusServiceImpl();
	private final SystemItemsServiceImpl items = new SystemItemsServiceImpl();

	@BeforeAll
	static void database() throws Exception {
		openDatabase();
	}

	/**
	 * Returns the id of the first menu the module lists. Only enabled menus are listed, as
	 * queryAndStatus shows.
	 */
	private String menuOf(String moduleId) throws Exception {
		return menus.findMenusByModuleId(moduleId).get(0).getString("menuId");
	}

	@Test
	void createUpdateFindAndDeleteWithLinksInOrder() throws Exception {
		for (String id : new String[] { "MI_1", "MI_2", "MI_3" }) {
			DataObject item = new DataObject();
			item.setValue("itemId", id);
			item.setValue("itemName", id);
			// Items can be created with a null function list.
			items.createItem(item, null);
		}
		menus.createMenu(values("moduleId", "MENU_MOD", "menuName", "菜单甲", "chkItems", new String[] { "MI_2", "MI_1" }));
		String menuId = menuOf("MENU_MOD");
		assertEquals("菜单甲", menus.findMenuById(menuId).getString("menuName"));
		List<DataObject> linked = items.findItemsByMenuId(menuId);
		// Links keep the order of chkItems: MI_2 before MI_1, not the order the ids sort in.
		assertEquals("MI_2", linked.get(0).getString("itemId"));
		assertEquals("MI_1", linked.get(1).getString("itemId"));

		// The update replaces MI_2 and MI_1 with MI_3. moduleId is not submitted, so the stored
		// one is kept.
		menus.updateMenu(values("menuId", menuId, "menuName", "菜单乙", "chkItems", "MI_3"));
		assertEquals("菜单乙", menus.findMenuById(menuId).getString("menuName"));
		assertEquals("MENU_MOD", menus.findMenuById(menuId).getString("moduleId"));
		linked = items.findItemsByMenuId(menuId);
		assertEquals(1, linked.size());
		assertEquals("MI_3", linked.get(0).getString("itemId"));

		menus.deleteMenuById(menuId);
		assertNull(menus.findMenuById(menuId));
		assertEquals(0, count("SELECT COUNT(*) FROM SYSTEM_MENU_ITEMS WHERE MENU_ID = ?", menuId));
	}

	@Test
	void queryAndStatus() throws Exception {
		menus.createMenu(values("moduleId", "MENU_Q", "menuName", "状态菜单一"));
		menus.createMenu(values("moduleId", "MENU_Q", "menuName", "状态菜单二"));
		assertEquals(2, menus.query(values("name", "状态菜单"), 1, 10).getTotalCount());

		// Disabling 状态菜单一 leaves one menu listed for MENU_Q. That remaining menu is the one menuOf
		// finds below.
		menus.updateMenuStatusByQuery(values("name", "状态菜单一"), 0);
		assertEquals(1, menus.findMenusByModuleId("MENU_Q").size());
		assertEquals(1, menus.query(values("name", "状态菜单", "status", "0"), 1, 10).getTotalCount());

		menus.updateMenuStatusByIds(new String[] { menuOf("MENU_Q") }, 0);
		assertTrue(menus.findMenusByModuleId("MENU_Q").isEmpty());
	}
}
