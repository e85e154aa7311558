/*
 * Declares the contract for signing users in and out and for reading the organisation directory.
 * There are three login forms: by session id with a context, by user name and password with a
 * Properties context, and by user name and password with a session id. Logout takes a session id,
 * and modifyPassword returns a String whose meaning the implementation defines. The other methods
 * look up users, roles, groups and units, including a unit's parent and its children, and one
 * stores a user's theme.
 */
package taiji.snappy.plugin.system.webcore.service;

import java.util.List;
import java.util.Properties;

import taiji.snappy.webcore.model.LoginResult;
import taiji.snappy.webcore.model.auth.Group;
import taiji.snappy.webcore.model.auth.Role;
import taiji.snappy.webcore.model.auth.Unit;
import taiji.snappy.webcore.model.auth.User;

/**
 * Every method declares throws Exception, so callers must handle any failure. The two password
 * login overloads differ only in the type of their third argument, Properties or String. A call
 * such as login(name, pwd, null) is therefore ambiguous and will not compile unless the null is
 * cast to one of those types.
 */
public interface AuthenticationService {

	/**
	 * 检查用户是否已经登录
	 */
	public LoginResult login(String sessionId, Properties context) throws Exception;

	/**
	 * 根据用户名、密码登录系统
	 */
	public LoginResult login(String userName, String password, Properties context) throws Exception;

	/**
	 * 根据用户名、密码登录系统
	 */
	public LoginResult login(String userName, String password, String sessionId) throws Exception;

	/**
	 * 注销用户
	 */
	public void logout(String sessionId) throws Exception;

	/**
	 * 修改用户口令
	 */
	public String modifyPassword(String userId, String oldPassword, String newPassword) throws Exception;

	/**
	 * 获取全部用户信息
	 */
	public List<User> getUsers() throws Exception;

	/**
	 * 根据用户编号获取用户信息
	 */
	public User getUserById(String userId) throws Exception;

	/**
	 * 获取指定角色的用户列表
	 */
	public List<User> getUsersByRoleId(String roleId) throws Exception;

	/**
	 * 获取指定角色的用户列表
	 */
	public List<User> getUsersByRoleIds(String[] roleIds) throws Exception;

	/**
	 * 获取指定组的用户对象
	 */
	public List<User> getUsersByGroupId(String groupId) throws Exception;

	/**
	 * 获取指定组的用户对象
	 */
	public List<User> getUsersByGroupIds(String[] groupIds) throws Exception;

	/**
	 * 获取指定机构的用户对象
	 */
	public List<User> getUsersByUnitId(String unitId) throws Exception;

	/**
	 * 获取全部角色信息
	 */
	public List<Role> getRoles() throws Exception;

	/**
	 * 获取全部用户组信息
	 */
	public List<Group> getGroups() throws Exception;

	/**
	 * 根据编号获取用户组信息
	 */
	public Group getGroupById(String groupId) throws Exception;

	/**
	 * 获取指定单位的用户组
	 */
	public List<Group> getGroupsByUnitId(String unitId) throws Exception;

	/**
	 * 获取全部机构信息
	 */
	public List<Unit> getUnits() throws Exception;

	/**
	 * 根据编号获取机构信息
	 */
	public Unit getUnitById(String unitId) throws Exception;

	/**
	 * 获取当前机构上级机构信息
	 */
	public Unit getParentUnitById(String unitId) throws Exception;

	/**
	 * 获取当前机构下级机构信息
	 */
	public List<Unit> getChildUnitsById(String unitId) throws Exception;

	/**
	 * 更新用户界面主题
	 */
	public void updateUserTheme(String userId, String theme) throws Exception;

}
