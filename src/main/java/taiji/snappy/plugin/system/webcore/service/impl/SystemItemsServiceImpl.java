/*
 * Implements item maintenance on SnappydbServiceTemplate by running named statements such as
 * "systemdb.systemItems.query". The parameters are DataObjects filled from PageValues or built
 * from ids. Items own function rows and are linked to menus. Deletes therefore clear menu links
 * and function rows before the item row, and status changes write to functions before items. Both
 * update forms re-read the item first and throw NoRecordFoundException when it no longer exists.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import java.util.ArrayList;
import java.util.List;

import taiji.snappy.db.DataObject;
import taiji.snappy.db.Result;
import taiji.snappy.plugin.system.webcore.service.SystemItemsService;
import taiji.snappy.web.dictionary.Dictionary;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.pagination.WebPagination;
import taiji.snappy.webcore.exception.NoRecordFoundException;
import taiji.snappy.webcore.service.SnappydbServiceTemplate;

public class SystemItemsServiceImpl extends SnappydbServiceTemplate implements SystemItemsService {

	@Override
	public WebPagination query(PageValues values, int currentPage, int pageSize) throws Exception {
		DataObject dataValue = new DataObject();
		// Copies the submitted page values into the DataObject so the named query sees them as its
		// parameters.
		values.toBean(dataValue);
		return this.executeQuery("systemdb.systemItems.query", dataValue, currentPage, pageSize);
	}

	@Override
	public void createItem(DataObject item, List<DataObject> functions) throws Exception {
		// The item row is written before its function rows. A null function list skips the second
		// insert, while an empty list is still passed to create.
		this.create("systemdb.systemItems", item);
		if (functions != null) {
			this.create("systemdb.systemFunctions", functions);
		}
	}

	@Override
	public void updateItem(DataObject item) throws Exception {
		String itemId = item.getString("itemId");
		// The re-read record is used only as an existence check here; the update writes the
		// caller's item object.
		DataObject dataValue = findItemById(itemId);
		if (dataValue == null) {
			throw new NoRecordFoundException("要修改的功能配置已经不存在");
		}
		this.update("systemdb.systemItems", item);
	}

	@Override
	public void updateItem(DataObject item, List<DataObject> functions) throws Exception {
		String itemId = item.getString("itemId");
		DataObject dataValue = findItemById(itemId);
		if (dataValue == null) {
			throw new NoRecordFoundException("要修改的功能配置已经不存在");
		}

		// 修改主表信息
		this.update("systemdb.systemItems", item);

		// 删除功能表信息
		this.execute("systemdb.systemFunctions.deleteFunctionsByItemId", item);
		// Function rows are replaced wholesale. The delete above runs even when functions is null,
		// which leaves the item with none. The final status sync uses dataValue, the record read
		// before this update, and it runs in both cases.
		if (functions != null) {
			// 创建功能表信息
			this.create("systemdb.systemFunctions", functions);
		}

		// 按原功能接口状态同步功能表状态
		this.execute("systemdb.systemFunctions.updateFunctionStatusByItemId", dataValue);
	}

	@Override
	public DataObject findItemById(String itemId) throws Exception {
		return this.findById("systemdb.systemItems", itemId);
	}

	@Override
	public void deleteItemByQuery(PageValues values) throws Exception {
		DataObject dataValue = new DataObject();
		values.toBean(dataValue);

		// Links are removed first with the same criteria, while the matching items still exist.
		this.execute("systemdb.systemItems.deleteLinkByQuery", dataValue);
		this.execute("systemdb.systemItems.deleteItemByQuery", dataValue);
	}

	@Override
	public void deleteItemById(String itemId) throws Exception {
		// Wraps the single id in a one-element array so both overloads share one cascade.
		deleteItemById(new String[] { itemId });
	}

	@Override
	public void deleteItemById(String[] itemIds) throws Exception {
		// A null or empty array does nothing.
		if (itemIds != null && itemIds.length > 0) {
			// Builds one parameter object per id, each holding only itemId, for the two execute
			// calls. The final delete receives the raw id array instead.
			List<DataObject> values = new ArrayList<DataObject>();
			for (int i = 0; i < itemIds.length; i++) {
				DataObject dataValue = new DataObject();
				dataValue.setValue("itemId", itemIds[i]);
				values.add(dataValue);
			}
			// 删除菜单和接口的关联关系
			this.execute("systemdb.systemMenuItems.deleteByItemId", values);

			// 删除功能表
			this.execute("systemdb.systemFunctions.deleteFunctionsByItemId", values);

			// 删除功能接口表
			this.delete("systemdb.systemItems", itemIds);
		}
	}

	@Override
	public Dictionary getPLugInItemsLink() throws Exception {
		// Passes null as the parameter. The loop also guards against a null result.
		Result result = this.executeQuery("systemdb.systemItems.pluginItemsLinkQuery", null);

		Dictionary dataCache = new Dictionary();
		while (result != null && result.hasNext()) {
			DataObject value = result.next();

			// 当前功能插件编号
			String pluginId = value.getString("pluginId");
			String pluginName = value.getString("pluginName");

			// 功能提供编号
			String itemId = value.getString("itemId");
			String itemName = value.getString("itemName");

			// Groups rows by pluginId. The first row for a plugin creates its child dictionary,
			// labelled with that row's pluginName, and later rows reuse it. Example: rows
			// (p1,A,i1,X), (p1,A,i2,Y) and (p2,B,i3,Z) produce p1 "A" holding i1 and i2, and p2
			// "B" holding i3.
			Dictionary childs = dataCache.getChilds(pluginId);
			if (childs == null) {
				childs = new Dictionary();
				dataCache.add(pluginId, pluginName, childs);
			}
			childs.add(itemId, itemName);
		}
		return dataCache;
	}

	/**
	 * 根据菜单编号查询功能接口
	 */
	@Override
	public List<DataObject> findItemsByMenuId(String menuId) throws Exception {
		DataObject dataValue = new DataObject();
		dataValue.setValue("menuId", menuId);
		return this.executeQuery("systemdb.systemMenuItems.findItemsByMenuId", dataValue);
	}

	/**
	 * 根据功能编号查询功能动作列表
	 */
	@Override
	public List<DataObject> findFunctionsByItemId(String itemId) throws Exception {
		DataObject dataValue = new DataObject();
		dataValue.setValue("itemId", itemId);
		return this.executeQuery("systemdb.systemFunctions.findFunctionsByItemId", dataValue);
	}

	/**
	 * 动态修改功能接口状态信息
	 */
	@Override
	public void updateItemStatusByQuery(PageValues values, int status) throws Exception {
		DataObject dataValue = new DataObject();
		values.toBean(dataValue);
		// Set after toBean, so this status overrides any itemStatus that came in with the page
		// values.
		dataValue.setValue("itemStatus", status);
		// Functions and then items are updated with the same criteria object.
		this.execute("systemdb.systemFunctions.updateFunctionStatusByQuery", dataValue);
		this.execute("systemdb.systemItems.updateItemStatusByQuery", dataValue);
	}

	/**
	 * 根据编号修改功能接口状态信息
	 */
	@Override
	public void updateItemStatusByIds(String[] itemIds, int status) throws Exception {
		// Only null is skipped. An empty array still runs both statements with an empty list.
		if (itemIds != null) {
			List<DataObject> values = new ArrayList<DataObject>();
			for (int i = 0; i < itemIds.length; i++) {
				DataObject dataValue = new DataObject();
				dataValue.setValue("itemId", itemIds[i]);
				// Every entry carries the same status, so functions and items end in one state.
				dataValue.setValue("itemStatus", status);
				values.add(dataValue);
			}
			this.execute("systemdb.systemFunctions.updateFunctionStatusByItemId", values);
			this.execute("systemdb.systemItems.updateItemStatusById", values);
		}
	}

}
