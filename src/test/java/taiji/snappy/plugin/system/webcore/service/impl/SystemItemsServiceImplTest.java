/*
 * Tests SystemItemsServiceImpl against the opened database: items together with their function
 * rows, status changes that carry over to functions, and deletion that also removes functions and
 * menu links. The item and functions helpers build DataObject rows in the field names the service
 * reads. Each test uses its own id prefix (IT_A, IT_S, IT_D), so the tests don't read each other's
 * rows in the shared database.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import static org.junit.jupiter.api.Assertions.*;
import static taiji.snappy.plugin.system.webcore.TestData.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import taiji.snappy.db.DataObject;
import taiji.snappy.webcore.exception.NoRecordFoundException;

class SystemItemsServiceImplTest {
	private final SystemItemsServiceImpl items = new SystemItemsServiceImpl();

	@BeforeAll
	static void database() throws Exception {
		openDatabase();
	}

	/**
	 * The URL is derived from the id, so item("IT_A", ...) gets /IT_A.do. Status is stored as an
	 * int.
	 */
	private static DataObject item(String id, String name, int status) {
		DataObject item = new DataObject();
		item.setValue("itemId", id);
		item.setValue("itemName", name);
		item.setValue("itemUrl", "/" + id + ".do");
		item.setValue("itemStatus", status);
		return item;
	}

	/**
	 * Each function uses its id as its name and points back to itemId. The same id may be reused
	 * under different items.
	 */
	private static List<DataObject> functions(String itemId, String... ids) {
		List<DataObject> functions = new ArrayList<DataObject>();
		for (String id : ids) {
			DataObject function = new DataObject();
			function.setValue("functionId", id);
			function.setValue("itemId", itemId);
			function.setValue("functionName", id);
			functions.add(function);
		}
		return functions;
	}

	@Test
	void createUpdateAndFindWithFunctions() throws Exception {
		items.createItem(item("IT_A", "功能甲", 0), functions("IT_A", "F1", "F2"));
		assertEquals("功能甲", items.findItemById("IT_A").getString("itemName"));
		assertEquals(2, items.findFunctionsByItemId("IT_A").size());

		// the new functions take the stored item status (0), not the submitted one
		items.updateItem(item("IT_A", "功能乙", 1), functions("IT_A", "F3"));
		assertEquals("功能乙", items.findItemById("IT_A").getString("itemName"));
		List<DataObject> functions = items.findFunctionsByItemId("IT_A");
		assertEquals(1, functions.size());
		assertEquals("F3", functions.get(0).getString("functionId"));
		assertEquals(0, functions.get(0).getInt("functionStatus"));

		// Updating without a function list keeps the functions already stored, so F3 is still
		// there.
		items.updateItem(item("IT_A", "功能丙", 1));
		assertEquals("功能丙", items.findItemById("IT_A").getString("itemName"));
		assertEquals(1, items.findFunctionsByItemId("IT_A").size());
		// An unknown id throws from both overloads, even with a null function list.
		assertThrows(NoRecordFoundException.class, () -> items.updateItem(item("IT_NONE", "x", 1)));
		assertThrows(NoRecordFoundException.class, () -> items.updateItem(item("IT_NONE", "x", 1), null));
	}

	@Test
	void statusFollowsToFunctions() throws Exception {
		items.createItem(item("IT_S1", "状态功能一", 1), functions("IT_S1", "FS1"));
		items.createItem(item("IT_S2", "状态功能二", 1), functions("IT_S2", "FS2"));
		// Disabling by id changes only the listed item and its functions. IT_S2 and FS2 stay at 1.
		items.updateItemStatusByIds(new String[] { "IT_S1" }, 0);
		assertEquals(0, items.findItemById("IT_S1").getInt("itemStatus"));
		assertEquals(0, items.findFunctionsByItemId("IT_S1").get(0).getInt("functionStatus"));
		assertEquals(1, items.findFunctionsByItemId("IT_S2").get(0).getInt("functionStatus"));

		// The name filter 状态功能 matches both items, so IT_S2 and its function are disabled too, and
		// the query with status 0 counts both.
		items.updateItemStatusByQuery(values("name", "状态功能"), 0);
		assertEquals(0, items.findItemById("IT_S2").getInt("itemStatus"));
		assertEquals(0, items.findFunctionsByItemId("IT_S2").get(0).getInt("functionStatus"));
		assertEquals(2, items.query(values("name", "状态功能", "status", "0"), 1, 10).getTotalCount());
	}

	@Test
	void deleteByIdIdsAndQueryTakesLinksAndFunctions() throws Exception {
		for (String id : new String[] { "IT_D1", "IT_D2", "IT_D3", "IT_D4" }) {
			items.createItem(item(id, "删除" + id, 1), functions(id, "FD"));
		}
		// Links all four items to one menu, so the counts below prove that each delete form also
		// removes menu links.
		new SystemMenusServiceImpl().createMenu(values("moduleId", "DEL_MOD", "chkItems", new String[] { "IT_D1", "IT_D2", "IT_D3", "IT_D4" }));
		// Covers deletion by a single id, by an id array and by a name query. Afterwards no item,
		// function or link with the IT_D prefix remains.
		items.deleteItemById("IT_D1");
		items.deleteItemById(new String[] { "IT_D2", "IT_D3" });
		items.deleteItemByQuery(values("name", "删除IT_D4"));
		assertEquals(0, count("SELECT COUNT(*) FROM SYSTEM_ITEMS WHERE ITEM_ID LIKE 'IT_D%'"));
		assertEquals(0, count("SELECT COUNT(*) FROM SYSTEM_FUNCTIONS WHERE ITEM_ID LIKE 'IT_D%'"));
		assertEquals(0, count("SELECT COUNT(*) FROM SYSTEM_MENU_ITEMS WHERE ITEM_ID LIKE 'IT_D%'"));
	}
}
