/*
 * Declares the maintenance operations for function-interface items, which are records that own a
 * list of function rows. Items can be queried page by page from submitted page values, created or
 * updated with an optional function list, and deleted or given a new status either by query
 * criteria or by ids.
 */
package taiji.snappy.plugin.system.webcore.service;

import java.util.List;

import taiji.snappy.db.DataObject;
import taiji.snappy.web.dictionary.Dictionary;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.pagination.WebPagination;

/**
 * Lookups cover a single item, the items linked to a menu and the functions of one item.
 * getPLugInItemsLink returns items grouped under their plugin as a Dictionary.
 */
public interface SystemItemsService {

	/**
	 * 动态查询功能接口信息
	 */
	public WebPagination query(PageValues values, int currentPage, int pageSize) throws Exception;

	/**
	 * 创建功能接口信息
	 */
	public void createItem(DataObject item, List<DataObject> functions) throws Exception;

	/**
	 * 修改功能接口信息
	 */
	public void updateItem(DataObject item) throws Exception;

	/**
	 * 修改功能接口信息
	 */
	public void updateItem(DataObject item, List<DataObject> functions) throws Exception;

	/**
	 * 动态删除功能接口信息
	 */
	public void deleteItemByQuery(PageValues values) throws Exception;

	/**
	 * 删除功能接口信息
	 */
	public void deleteItemById(String itemId) throws Exception;

	/**
	 * 删除功能接口信息
	 */
	public void deleteItemById(String[] itemId) throws Exception;

	/**
	 * 根据编号查询功能接口信息
	 */
	public DataObject findItemById(String itemId) throws Exception;

	/**
	 * 查询功能接口和插件的关联信息
	 */
	public Dictionary getPLugInItemsLink() throws Exception;

	/**
	 * 根据菜单编号查询功能接口
	 */
	public List<DataObject> findItemsByMenuId(String menuId) throws Exception;

	/**
	 * 根据功能编号查询功能动作列表
	 */
	public List<DataObject> findFunctionsByItemId(String itemId) throws Exception;

	/**
	 * 动态修改功能接口状态信息
	 */
	public void updateItemStatusByQuery(PageValues values, int status) throws Exception;

	/**
	 * 根据编号修改功能接口状态信息
	 */
	public void updateItemStatusByIds(String[] itemIds, int status) throws Exception;

}
