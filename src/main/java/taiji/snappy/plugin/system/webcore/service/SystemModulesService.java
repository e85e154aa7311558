/*
 * Declares maintenance of system modules: paged query, create and update from page values, delete
 * and lookup by id, listing of valid modules, and status changes by criteria or by ids.
 */
package taiji.snappy.plugin.system.webcore.service;

import java.util.List;

import taiji.snappy.db.DataObject;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.pagination.WebPagination;

/**
 * Mirrors SystemMenusService except for findAllValidModules, which takes no arguments.
 */
public interface SystemModulesService {

	/**
	 * 动态查询系统模块信息
	 */
	public WebPagination query(PageValues values, int currentPage, int pageSize) throws Exception;

	/**
	 * 创建系统模块信息
	 */
	public void createModule(PageValues values) throws Exception;

	/**
	 * 修改系统模块信息
	 */
	public void updateModule(PageValues values) throws Exception;

	/**
	 * 删除系统模块信息
	 */
	public void deleteModuleById(String moduleId) throws Exception;

	/**
	 * 根据编号查询系统模块信息
	 */
	public DataObject findModuleById(String moduleId) throws Exception;

	/**
	 * 查询有效系统模块信息
	 */
	public List<DataObject> findAllValidModules() throws Exception;

	/**
	 * 动态修改系统模块状态信息
	 */
	public void updateModuleStatusByQuery(PageValues values, int status) throws Exception;

	/**
	 * 根据编号修改系统模块状态信息
	 */
	public void updateModuleStatusByIds(String[] moduleIds, int status) throws Exception;

}
