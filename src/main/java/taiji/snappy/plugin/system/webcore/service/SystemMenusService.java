/*
 * Declares maintenance of system menus: paged query, create and update from page values, delete
 * and lookup by id, listing by module, and status changes by criteria or by ids.
 */
package taiji.snappy.plugin.system.webcore.service;

import java.util.List;

import taiji.snappy.db.DataObject;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.pagination.WebPagination;

/**
 * Create and update receive raw PageValues rather than a DataObject, so the implementation decides
 * which submitted fields are persisted.
 */
public interface SystemMenusService {

	/**
	 * 动态查询系统菜单信息
	 */
	public WebPagination query(PageValues values, int currentPage, int pageSize) throws Exception;

	/**
	 * 创建系统菜单信息
	 */
	public void createMenu(PageValues values) throws Exception;

	/**
	 * 修改系统菜单信息
	 */
	public void updateMenu(PageValues values) throws Exception;

	/**
	 * 删除系统菜单信息
	 */
	public void deleteMenuById(String menuId) throws Exception;

	/**
	 * 根据编号查询系统菜单信息
	 */
	public DataObject findMenuById(String menuId) throws Exception;

	/**
	 * 根据模块编号查询系统菜单信息
	 */
	public List<DataObject> findMenusByModuleId(String moduleId) throws Exception;

	/**
	 * 动态修改系统菜单状态信息
	 */
	public void updateMenuStatusByQuery(PageValues values, int status) throws Exception;

	/**
	 * 根据编号修改系统菜单状态信息
	 */
	public void updateMenuStatusByIds(String[] menuIds, int status) throws Exception;

}
