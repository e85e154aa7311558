/*
 * Tests SystemModulesServiceImpl: modules are created enabled, hideMenu is updated, unknown ids
 * are rejected, and deleting a module also removes its menus and their item links. Query paging
 * and status filters are checked as well. Modules with status 0 drop out of findAllValidModules.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import static org.junit.jupiter.api.Assertions.*;
import static taiji.snappy.plugin.system.webcore.TestData.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import taiji.snappy.db.DataObject;
import taiji.snappy.web.pagination.WebPagination;
import taiji.snappy.webcore.exception.NoRecordFoundException;

class SystemModulesServiceImplTest {
	private final SystemModulesServiceImpl modules = new SystemModulesServiceImpl();

	@BeforeAll
	static void database() throws Exception {
		openDatabase();
	}

	@Test
	void createFindUpdateAndDeleteWithMenusAndLinks() throws Exception {
		modules.createModule(values("moduleId", "MOD_A", "moduleName", "模块甲"));
		DataObject module = modules.findModuleById("MOD_A");
		assertEquals("模块甲", module.getString("moduleName"));
		// No status is submitted, yet the module comes back enabled (1).
		assertEquals(1, module.getInt("moduleStatus"));

		modules.updateModule(values("moduleId", "MOD_A", "moduleName", "模块乙", "moduleHideMenu", "1"));
		module = modules.findModuleById("MOD_A");
		assertEquals("模块乙", module.getString("moduleName"));
		assertEquals(1, module.getInt("moduleHideMenu"));
		assertThrows(NoRecordFoundException.class, () -> modules.updateModule(values("moduleId", "MOD_NONE")));

		// X1 and X2 exist only as links. Deleting the module still removes the menu and both
		// links.
		new SystemMenusServiceImpl().createMenu(values("moduleId", "MOD_A", "menuName", "菜单", "chkItems", new String[] { "X1", "X2" }));
		modules.deleteModuleById("MOD_A");
		assertNull(modules.findModuleById("MOD_A"));
		assertEquals(0, count("SELECT COUNT(*) FROM SYSTEM_MENUS WHERE MODULE_ID = 'MOD_A'"));
		assertEquals(0, count("SELECT COUNT(*) FROM SYSTEM_MENU_ITEMS WHERE ITEM_ID IN ('X1', 'X2')"));
	}

	@Test
	void queryValidModulesAndStatus() throws Exception {
		for (int i = 1; i <= 3; i++) {
			modules.createModule(values("moduleId", "MOD_Q" + i, "moduleName", "查询模块" + i));
		}
		// An empty status filters nothing. Page 2 with size 2 of three matches holds one row,
		// MOD_Q3.
		WebPagination page = modules.query(values("name", "查询模块", "status", ""), 2, 2);
		assertEquals(3, page.getTotalCount());
		assertEquals(1, page.getResult().size());
		assertEquals("MOD_Q3", ((DataObject) page.getResult().get(0)).getString("moduleId"));

		modules.updateModuleStatusByIds(new String[] { "MOD_Q1" }, 0);
		assertTrue(modules.findAllValidModules().stream().noneMatch(m -> "MOD_Q1".equals(m.getString("moduleId"))));
		assertEquals(2, modules.query(values("name", "查询模块", "status", "1"), 1, 10).getTotalCount());

		// The name 查询模块3 matches only MOD_Q3, so MOD_Q2 stays enabled.
		modules.updateModuleStatusByQuery(values("name", "查询模块3"), 0);
		assertEquals(0, modules.findModuleById("MOD_Q3").getInt("moduleStatus"));
		assertEquals(1, modules.findModuleById("MOD_Q2").getInt("moduleStatus"));
	}
}
