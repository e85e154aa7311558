/*
 * Serves the main frame's requests, exposing the modules, menus and start page that the logged-in
 * user may see. Every request method first calls initMenus while holding the shared lock. On first
 * use, initMenus builds a static map of modules from the three injected services: each module
 * holds its menus and each menu its items, and only menus with items and modules with menus are
 * kept. The request methods then put the module list, a chosen module or a chosen menu on the
 * request; index instead sets a forward to a start URL picked by getIndexUrl. resetMenu drops the
 * map so that the next request rebuilds it from the services.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import taiji.snappy.db.DataObject;
import taiji.snappy.plugin.system.webcore.service.SystemItemsService;
import taiji.snappy.plugin.system.webcore.service.SystemMenusService;
import taiji.snappy.plugin.system.webcore.service.SystemModulesService;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.model.SystemItem;
import taiji.snappy.webcore.model.SystemMenu;
import taiji.snappy.webcore.model.SystemModule;
import taiji.snappy.webcore.service.WebAction;
import taiji.snappy.webcore.util.WebCoreUtils;

/**
 * 系统主页面相关的请求,主要是分析当前授权用户的权限和菜单，包含的请求如下：<br>
 * <li>frame 打开系统主界面</li>
 * <li>top 获取主界面顶部</li>
 * <li>menu 获取模块树</li>
 * <li>item 获取指定模块下的功能模块</li>
 * <li>footer 获取页脚</li>
 * <li>index 获取首页</li>
 */
public class MainAction extends WebAction {
	/**
	 * lock guards the shared module cache: the request methods build and read systemModules only
	 * inside it, and resetMenu drops it inside it.
	 */
	private final static Object lock = new Object();
	/**
	 * Null until initMenus builds it and again after resetMenu. It is a LinkedHashMap, so
	 * iteration follows the order in which findAllValidModules returned the modules, and every
	 * "first permitted module" below means first in that order.
	 */
	private static Map<String, SystemModule> systemModules = null;// 模块标识+模块对象
	/** 系统菜单资源库 */
	private SystemMenusService systemMenusService = null;
	/** 系统模块资源库 */
	private SystemModulesService systemModulesService = null;
	/** 系统细项资源库 */
	private SystemItemsService systemItemsService = null;

	/**
	 * Builds the cache if needed and puts every cached module on the request as SYS_MODULES, with
	 * no permission filtering here.
	 */
	public String frame() throws Exception {
		synchronized (lock) {
			initMenus();
			List<?> moduleList = WebCoreUtils.mapToList(systemModules);
			getRequest().setAttribute("SYS_MODULES", moduleList);
		}
		return null;
	}

	/**
	 * Does the same work as frame for the top part of the page.
	 */
	public String top() throws Exception {
		synchronized (lock) {
			initMenus();
			List<?> moduleList = WebCoreUtils.mapToList(systemModules);
			getRequest().setAttribute("SYS_MODULES", moduleList);
		}
		return null;
	}

	/**
	 * Without an id, SYS_MODULE is the first module in cache order that the request is permitted
	 * to see, or stays unset if there is none. With an id, it is the cached module of that id, or
	 * null when the id is unknown or the module was left out for having no menus. The id path
	 * calls no isPermitted.
	 */
	public String menu() throws Exception {
		String moduleId = getValues().getStringValue("id");
		synchronized (lock) {
			initMenus();
			List<?> moduleList = WebCoreUtils.mapToList(systemModules);
			getRequest().setAttribute("SYS_MODULES", moduleList);
			if (moduleId == null) {
				if ((systemModules != null) && (systemModules.size() > 0)) {
					Iterator<SystemModule> it = systemModules.values()
							.iterator();
					while (it.hasNext()) {
						SystemModule systemModule = it.next();
						if (systemModule.isPermitted(getRequest())) {
							getRequest().setAttribute("SYS_MODULE",
									systemModule);
							break;
						}
					}
				}
			} else {
				getRequest().setAttribute("SYS_MODULE",
						systemModules.get(moduleId));
			}
		}
		return null;
	}

	/**
	 * Chooses SYS_MENU by which of id and menuid are given. With neither, it is the first
	 * permitted menu found in permitted modules. With menuid alone, permitted modules are searched
	 * for that menu id. With id alone, it is that module's first permitted menu. With both, it is
	 * the menu of that id inside that module. Each search stops at the first match, and nothing is
	 * set when none matches.
	 */
	public String item() throws Exception {
		String moduleId = getValues().getStringValue("id");
		String menuId = getValues().getStringValue("menuid");
		synchronized (lock) {
			initMenus();
			if ((moduleId == null) && (menuId == null)) {
				if ((systemModules != null) && (systemModules.size() > 0)) {
					Iterator<SystemModule> it = systemModules.values()
							.iterator();
					while (it.hasNext()) {
						SystemModule systemModule = it.next();
						if (systemModule.isPermitted(getRequest())) {
							for (int i = 0; (systemModule.getMenus() != null)
									&& (i < systemModule.getMenus().size()); i++) {
								SystemMenu menu = systemModule
										.getMenus().get(i);
								if (menu.isPermitted(getRequest())) {
									getRequest().setAttribute("SYS_MENU", menu);
									// Returning inside the synchronized block still releases the
									// lock. A permitted module whose menus are all denied is
									// passed over and the scan goes on to the next module.
									return null;
								}
							}
						}
					}
				}
			} else if ((moduleId == null) && (menuId != null)) {
				if ((systemModules != null) && (systemModules.size() > 0)) {
					Iterator<SystemModule> it = systemModules.values()
							.iterator();
					while (it.hasNext()) {
						SystemModule systemModule = it.next();
						if (systemModule.isPermitted(getRequest())) {
							for (int i = 0; (systemModule.getMenus() != null)
									&& (i < systemModule.getMenus().size()); i++) {
								SystemMenu menu = systemModule
										.getMenus().get(i);
								// In this case only the module's permission is checked, not the
								// matched menu's own.
								if (menuId.equals(menu.getId())) {
									getRequest().setAttribute("SYS_MENU", menu);
									return null;
								}
							}
						}
					}
				}
			} else if ((moduleId != null) && (menuId == null)) {
				SystemModule module = systemModules
						.get(moduleId);
				if (module != null) {
					for (int i = 0; (module.getMenus() != null)
							&& (i < module.getMenus().size()); i++) {
						SystemMenu menu = module.getMenus().get(i);
						if (menu.isPermitted(getRequest())) {
							getRequest().setAttribute("SYS_MENU", menu);
							return null;
						}
					}
				}
			} else {
				SystemModule module = systemModules
						.get(moduleId);
				if (module != null) {
					for (int i = 0; (module.getMenus() != null)
							&& (i < module.getMenus().size()); i++) {
						SystemMenu menu = module.getMenus().get(i);
						if (menuId.equals(menu.getId())) {
							getRequest().setAttribute("SYS_MENU", menu);
							return null;
						}
					}
				}
			}
		}
		return null;
	}

	public String index() throws Exception {
		String moduleId = getValues().getStringValue("id");
		String menuId = getValues().getStringValue("menuid");
		synchronized (lock) {
			initMenus();
			String index = null;
			if ((moduleId == null) || (moduleId.trim().equals(""))) {// 没有选择任何模块，加载默认模块
				// A configured snappy.webcore.index wins. Only when it is missing or blank does
				// the code fall back to the first item URL that any permitted module yields.
				index = WebCoreConfiguration.getProperty("snappy.webcore.index");
				if ((index == null) || (index.trim().equals(""))) {
					index = null;
					if ((systemModules != null) && (systemModules.size() > 0)) {
						Iterator<SystemModule> it = systemModules.values()
								.iterator();
						// The index == null test ends the scan at the first module that gives a
						// URL. A permitted module with no matching menu or item gives null, so the
						// scan continues.
						while ((index == null) && (it.hasNext())) {
							SystemModule systemModule = it
									.next();
							if ((index == null)
									&& (systemModule.isPermitted(getRequest()))) {
								index = getIndexUrl(systemModule, null);
							}
						}
					}
				}
			} else if ((moduleId != null) && (menuId == null)) {// 选择模块，加载该模块下的第一个菜单
				SystemModule systemModule = systemModules
						.get(moduleId);
				index = getIndexUrl(systemModule, null);
			} else if ((moduleId != null) && (menuId != null)) {// 选择了模块和菜单，加载该菜单下的第一项
				SystemModule systemModule = systemModules
						.get(moduleId);
				index = getIndexUrl(systemModule, menuId);
			}
			// When no URL is found, for example because the id names no cached module, no forward
			// is set at all.
			if (index != null) {
				getFunction().setForward("default", index, true);
			}
		}
		return null;
	}

	/**
	 * Returns the URL of the first permitted item in the first menu that is permitted and whose
	 * level equals the login's level. When menuId is given, only the menu with that id is
	 * considered. A null module, no matching menu or no permitted item gives null. Example: for a
	 * login of level 2, a permitted level-1 menu is skipped.
	 */
	private String getIndexUrl(SystemModule systemModule, String menuId) {
		if (systemModule == null) {
			return null;
		}
		List<SystemMenu> menus = systemModule.getMenus();
		if (menuId == null) {
			for (int i = 0; (menus != null) && (i < menus.size()); i++) {
				SystemMenu menu = menus.get(i);
				if ((menu.isPermitted(getRequest()))
						&& (menu.getLevel() == getLoginInfo().getLevel())) {
					List<SystemItem> items = menu.getItems();
					for (int j = 0; (items != null) && (j < items.size()); j++) {
						SystemItem item = items.get(j);
						if (item.isPermitted(getRequest())) {
							return item.getUrl();
						}
					}
				}
			}
		} else {
			for (int i = 0; (menus != null) && (i < menus.size()); i++) {
				SystemMenu menu = menus.get(i);
				if ((menuId.equals(menu.getId()))
						&& (menu.isPermitted(getRequest()))
						&& (menu.getLevel() == getLoginInfo().getLevel())) {
					List<SystemItem> items = menu.getItems();
					for (int j = 0; (items != null) && (j < items.size()); j++) {
						SystemItem item = items.get(j);
						if (item.isPermitted(getRequest()))
							return item.getUrl();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Prepares no data for the footer and only returns null.
	 */
	public String footer() {
		return null;
	}

	/**
	 * Builds the map in a local LinkedHashMap and assigns systemModules only at the end, so a
	 * reader never sees a half-built map. If a service call throws, systemModules stays null and
	 * the next request retries. Every caller here already holds lock, and Java monitors are
	 * reentrant, so the inner synchronized never blocks them.
	 */
	private void initMenus() throws Exception {
		if (systemModules == null) {
			synchronized (lock) {
				Map<String, SystemModule> myModules = new LinkedHashMap<String, SystemModule>();
				List<DataObject> sysModules = getSystemModulesService()
						.findAllValidModules();
				for (int i = 0; (sysModules != null) && (i < sysModules.size()); i++) {
					DataObject sysModule = sysModules.get(i);
					SystemModule systemModule = new SystemModule();
					systemModule.setId(sysModule.getString("moduleId"));
					systemModule.setName(sysModule.getString("moduleName"));
					// The integer flags become booleans: any nonzero value, such as 1 or 2, gives
					// true, and 0 gives false.
					systemModule
							.setOpenWindow(sysModule.getInt("moduleOpenIndex") != 0);
					systemModule
							.setHideMenu(sysModule.getInt("moduleHideMenu") != 0);
					systemModule.setIcon1(sysModule.getString("moduleIcon1"));
					systemModule.setIcon2(sysModule.getString("moduleIcon2"));
					systemModule.setIcon3(sysModule.getString("moduleIcon3"));
					List<DataObject> sysMenus = getSystemMenusService()
							.findMenusByModuleId(systemModule.getId());
					for (int j = 0; (sysMenus != null) && (j < sysMenus.size()); j++) {
						DataObject sysMenu = sysMenus.get(j);
						SystemMenu systemMenu = new SystemMenu();
						systemMenu.setId(sysMenu.getString("menuId"));
						systemMenu.setName(sysMenu.getString("menuName"));
						systemMenu.setIcon1(sysMenu.getString("menuIcon1"));
						systemMenu.setIcon2(sysMenu.getString("menuIcon2"));
						systemMenu.setIcon3(sysMenu.getString("menuIcon3"));
						systemMenu.setLevel(sysMenu.getInt("menuLevel"));
						List<DataObject> sysItems = getSystemItemsService()
								.findItemsByMenuId(systemMenu.getId());
						for (int m = 0; (sysItems != null)
								&& (m < sysItems.size()); m++) {
							DataObject sysItem = sysItems.get(m);
							SystemItem systemItem = new SystemItem();
							systemItem.setId(sysItem.getString("itemId"));
							systemItem.setName(sysItem.getString("itemName"));
							systemItem.setUrl(sysItem.getString("itemUrl"));
							systemItem.setIcon1(sysItem.getString("itemIcon1"));
							systemItem.setIcon2(sysItem.getString("itemIcon2"));
							systemItem.setIcon3(sysItem.getString("itemIcon3"));
							systemMenu.addItem(systemItem);
						}
						// 只有存在细项的菜单才列出
						if ((systemMenu.getItems() != null)
								&& (systemMenu.getItems().size() > 0)) {
							systemModule.addMenu(systemMenu);
						}
					}
					// 只有有效菜单大于0的模块才显示
					if ((systemModule.getMenus() != null)
							&& (systemModule.getMenus().size() > 0)) {
						myModules.put(systemModule.getId(), systemModule);
					}
				}
				systemModules = myModules;
			}
		}
	}

	/**
	 * Waits for any request holding the lock, then clears and unsets the map so that the next
	 * initMenus reloads it from the services. When nothing is cached, it does nothing.
	 */
	public static void resetMenu() {
		synchronized (lock) {
			if (systemModules != null) {
				systemModules.clear();
				systemModules = null;
			}
		}
	}

	/**
	 * initMenus reaches the services through these getters. All three must be set before the first
	 * request, or building the cache fails and no module is shown.
	 */
	public SystemModulesService getSystemModulesService() {
		return this.systemModulesService;
	}

	public void setSystemModulesService(
			SystemModulesService systemModulesService) {
		this.systemModulesService = systemModulesService;
	}

	public SystemMenusService getSystemMenusService() {
		return this.systemMenusService;
	}

	public void setSystemMenusService(SystemMenusService systemMenusService) {
		this.systemMenusService = systemMenusService;
	}

	public SystemItemsService getSystemItemsService() {
		return this.systemItemsService;
	}

	public void setSystemItemsService(SystemItemsService systemItemsService) {
		this.systemItemsService = systemItemsService;
	}
}
