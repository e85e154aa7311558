/*
 * Implements menu maintenance on SnappydbServiceTemplate. A menu row is linked to items through
 * menu-item rows built from the "chkItems" page value. Create gives the menu a generated UUID, and
 * update rebuilds all of its item links. Delete removes the links before the menu, and the two
 * status methods update menus only.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import java.util.ArrayList;
import java.util.List;

import taiji.snappy.db.DataObject;
import taiji.snappy.plugin.system.webcore.service.SystemMenusService;
import taiji.snappy.toolkit.key.UUIDGenerator;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.pagination.WebPagination;
import taiji.snappy.webcore.exception.NoRecordFoundException;
import taiji.snappy.webcore.service.SnappydbServiceTemplate;

public class SystemMenusServiceImpl extends SnappydbServiceTemplate implements SystemMenusService {

	@Override
	public WebPagination query(PageValues values, int currentPage, int pageSize) throws Exception {
		DataObject dataValue = new DataObject();
		values.toBean(dataValue);
		return this.executeQuery("systemdb.systemMenus.query", dataValue, currentPage, pageSize);
	}

	@Override
	public void createMenu(PageValues values) throws Exception {
		DataObject dataValue = new DataObject();
		values.toBean(dataValue);

		// The generated id is shared by the menu row and every link row built below. Any menuId in
		// the page values is overwritten.
		String menuId = UUIDGenerator.getId();
		dataValue.setValue("menuId", menuId);
		this.create("systemdb.systemMenus", dataValue);

		// 插入关联功能接口信息
		String[] chkItems = values.getStringArrayValue("chkItems");
		List<DataObject> items = new ArrayList<DataObject>();
		// The null check inside the loop condition turns a missing chkItems into an empty list,
		// which is still passed to create. itemOrder is 1-based and follows submission order as a
		// string. For example, ["a","b"] yields "a" with "1" and "b" with "2".
		for (int i = 0; chkItems != null && i < chkItems.length; i++) {
			DataObject item = new DataObject();
			item.setValue("menuId", menuId);
			item.setValue("itemId", chkItems[i]);
			item.setValue("itemOrder", String.valueOf(i + 1));
			items.add(item);
		}
		this.create("systemdb.systemMenuItems", items);
	}

	@Override
	public void updateMenu(PageValues values) throws Exception {
		String menuId = values.getStringValue("menuId");
		// Looks the menu up by the submitted menuId and stops with NoRecordFoundException if it is
		// gone.
		DataObject dataValue = findMenuById(menuId);
		if (dataValue == null) {
			throw new NoRecordFoundException("要修改的模块配置已经不存在");
		}
		// The submitted values are copied onto the stored record, and that record is what gets
		// updated and used to delete the old links.
		values.toBean(dataValue);
		this.update("systemdb.systemMenus", dataValue);

		// 先删除菜单和接口的关联关系
		this.execute("systemdb.systemMenuItems.deleteByMenuId", dataValue);

		// 重新插入关联功能接口信息
		String[] chkItems = values.getStringArrayValue("chkItems");
		List<DataObject> items = new ArrayList<DataObject>();
		// Links are replaced rather than merged. If no items are checked, the menu ends up with no
		// links.
		for (int i = 0; chkItems != null && i < chkItems.length; i++) {
			DataObject item = new DataObject();
			item.setValue("menuId", menuId);
			item.setValue("itemId", chkItems[i]);
			item.setValue("itemOrder", String.valueOf(i + 1));
			items.add(item);
		}
		this.create("systemdb.systemMenuItems", items);
	}

	@Override
	public DataObject findMenuById(String menuId) throws Exception {
		return this.findById("systemdb.systemMenus", menuId);
	}

	@Override
	public void deleteMenuById(String menuId) throws Exception {
		DataObject dataValue = new DataObject();
		dataValue.setValue("menuId", menuId);

		// Link rows are removed before the menu row they refer to.
		this.execute("systemdb.systemMenuItems.deleteByMenuId", dataValue);
		this.delete("systemdb.systemMenus", menuId);
	}

	/**
	 * 根据模块编号查询模块菜单
	 */
	@Override
	public List<DataObject> findMenusByModuleId(String moduleId) throws Exception {
		DataObject dataValue = new DataObject();
		dataValue.setValue("moduleId", moduleId);
		return this.executeQuery("systemdb.systemMenus.findMenusByModuleId", dataValue);
	}

	/**
	 * 动态修改系统菜单状态信息
	 */
	@Override
	public void updateMenuStatusByQuery(PageValues values, int status) throws Exception {
		DataObject dataValue = new DataObject();
		values.toBean(dataValue);
		// Set after toBean, so the status argument wins over any menuStatus in the page values.
		dataValue.setValue("menuStatus", status);
		this.execute("systemdb.systemMenus.updateMenuStatusByQuery", dataValue);
	}

	/**
	 * 根据编号修改系统菜单状态信息
	 */
	@Override
	public void updateMenuStatusByIds(String[] menuIds, int status) throws Exception {
		// A null array does nothing. An empty array still runs the statement with an empty list.
		if (menuIds != null) {
			List<DataObject> values = new ArrayList<DataObject>();
			for (int i = 0; i < menuIds.length; i++) {
				DataObject dataValue = new DataObject();
				dataValue.setValue("menuId", menuIds[i]);
				dataValue.setValue("menuStatus", status);
				values.add(dataValue);
			}
			this.execute("systemdb.systemMenus.updateMenuStatusByIds", values);
		}
	}

}
