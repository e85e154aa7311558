/*
 * Implements module maintenance on SnappydbServiceTemplate with named "systemdb.systemModules"
 * statements. Create and update take their data from page values, and update first re-reads the
 * module and throws NoRecordFoundException if it is gone. Delete cascades downward in order: the
 * menu-item links of the module's menus, then those menus, then the module row.
 */
package taiji.snappy.plugin.system.webcore.service.impl;

import java.util.ArrayList;
import java.util.List;

import taiji.snappy.db.DataObject;
import taiji.snappy.plugin.system.webcore.service.SystemModulesService;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.pagination.WebPagination;
import taiji.snappy.webcore.exception.NoRecordFoundException;
import taiji.snappy.webcore.service.SnappydbServiceTemplate;

public class SystemModulesServiceImpl extends SnappydbServiceTemplate implements SystemModulesService {

	@Override
	public WebPagination query(PageValues values, int currentPage, int pageSize) throws Exception {
		DataObject dataValue = new DataObject();
		values.toBean(dataValue);
		return this.executeQuery("systemdb.systemModules.query", dataValue, currentPage, pageSize);
	}

	@Override
	public void createModule(PageValues values) throws Exception {
		DataObject dataValue = new DataObject();
		// No key is generated here, so the row gets only what the page values supply.
		values.toBean(dataValue);
		this.create("systemdb.systemModules", dataValue);
	}

	@Override
	public void updateModule(PageValues values) throws Exception {
		String moduleId = values.getStringValue("moduleId");
		DataObject dataValue = findModuleById(moduleId);
		if (dataValue == null) {
			throw new NoRecordFoundException("要修改的模块配置已经不存在");
		}
		// The submitted values are copied onto the stored record before it is written back.
		values.toBean(dataValue);
		this.update("systemdb.systemModules", dataValue);
	}

	@Override
	public DataObject findModuleById(String moduleId) throws Exception {
		return this.findById("systemdb.systemModules", moduleId);
	}

	@Override
	public void deleteModuleById(String moduleId) throws Exception {
		DataObject dataValue = new DataObject();
		dataValue.setValue("moduleId", moduleId);

		// 删除模块下的菜单及菜单和接口的关联关系
		this.execute("systemdb.systemMenuItems.deleteByModuleId", dataValue);
		// Menus go after their item links, which are removed while the module's menus still exist,
		// and before the module row itself.
		this.execute("systemdb.systemMenus.deleteByModuleId", dataValue);
		this.delete("systemdb.systemModules", moduleId);
	}

	@Override
	public List<DataObject> findAllValidModules() throws Exception {
		// Runs with a null parameter object, so the statement receives no filter values.
		return this.executeQuery("systemdb.systemModules.findAllValidModules", null);
	}

	@Override
	public void updateModuleStatusByQuery(PageValues values, int status) throws Exception {
		DataObject dataValue = new DataObject();
		values.toBean(dataValue);
		// Set after toBean, so the status argument overrides any moduleStatus in the page values.
		dataValue.setValue("moduleStatus", status);
		this.execute("systemdb.systemModules.updateModuleStatusByQuery", dataValue);
	}

	@Override
	public void updateModuleStatusByIds(String[] moduleIds, int status) throws Exception {
		// A null array does nothing. An empty array still runs the statement with an empty list,
		// and every entry carries the same status.
		if (moduleIds != null) {
			List<DataObject> values = new ArrayList<DataObject>();
			for (int i = 0; i < moduleIds.length; i++) {
				DataObject dataValue = new DataObject();
				dataValue.setValue("moduleId", moduleIds[i]);
				dataValue.setValue("moduleStatus", status);
				values.add(dataValue);
			}
			this.execute("systemdb.systemModules.updateModuleStatusByIds", values);
		}
	}

}
