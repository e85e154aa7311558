/*
 * Sign-in stand-in (not the real user store): users and roles from snappy-users.properties, held
 * in memory. A null password is a trusted login (CAS, PKI). Members nobody calls stay empty.
 */
package taiji.snappy.host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import taiji.snappy.plugin.system.webcore.service.AuthenticationService;
import taiji.snappy.webcore.model.LoginInfo;
import taiji.snappy.webcore.model.LoginResult;
import taiji.snappy.webcore.model.auth.Group;
import taiji.snappy.webcore.model.auth.Role;
import taiji.snappy.webcore.model.auth.Unit;
import taiji.snappy.webcore.model.auth.User;

public class UserAuthenticationService implements AuthenticationService {
	private static final int PASSWORD = 0, NAME = 1, LEVEL = 2, ROLES = 3, THEME = 4, ID_NUMBER = 5, PKI_KEY = 6;
	private final Properties data = new Properties();
	private final Map<String, String[]> records = new ConcurrentHashMap<String, String[]>();
	private final Map<String, User> users = new ConcurrentHashMap<String, User>();

	public UserAuthenticationService() throws Exception {
		try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/snappy-users.properties"), StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("user.")) {
				addUser(key.substring("user.".length()), data.getProperty(key).split("\\|", -1));
			}
		}
	}

	private void addUser(String userId, String[] record) {
		records.put(userId, record);
		users.put(userId, new User(userId, record[NAME]));
	}

	/** The user's PKI key, or null. */
	public String getPkiKey(String userId) {
		String[] record = records.get(userId);
		return record == null || record[PKI_KEY].length() == 0 ? null : record[PKI_KEY];
	}

	/** Finds the user by ID-card number. */
	public LoginResult login(String idNumber, Properties context) throws Exception {
		for (Map.Entry<String, String[]> record : records.entrySet()) {
			if (record.getValue()[ID_NUMBER].equalsIgnoreCase(idNumber)) {
				return login(record.getKey(), null, context);
			}
		}
		return new LoginResult(null, "系统中没有身份证号为" + idNumber + "的用户");
	}

	public LoginResult login(String userName, String password, Properties context) throws Exception {
		String[] record = records.get(userName);
		if (record == null) {
			return new LoginResult(null, "用户“" + userName + "”不存在");
		}
		if (password != null && !password.equals(record[PASSWORD])) {
			return new LoginResult(null, "密码错误");
		}
		LoginInfo login = new LoginInfo();
		login.setId(userName);
		login.setLoginId(userName);
		login.setName(record[NAME]);
		login.setLevel(Integer.parseInt(record[LEVEL]));
		login.setTheme(record[THEME]);
		List<String> functions = new ArrayList<String>();
		for (String role : record[ROLES].split(",")) {
			String roleFunctions = data.getProperty("role." + role.trim(), "");
			if (roleFunctions.length() > 0) {
				functions.addAll(Arrays.asList(roleFunctions.split(",")));
			}
		}
		login.setFunctions(functions);
		login.setLastLoginIp(context == null ? null : context.getProperty("ip"));
		login.setLastLoginMac(context == null ? null : context.getProperty("mac"));
		login.setLastLoginTime(new Date());
		login.setLoginTimes(1);
		users.get(userName).setLoginTime(login.getLastLoginTime());
		return new LoginResult(login, null);
	}

	/** Adds an unknown user with the role, then logs the user in. */
	public LoginResult login(String role, String userId, String sessionId) throws Exception {
		if (!records.containsKey(userId)) {
			addUser(userId, new String[] { "", userId, "0", role, "default", "", "" });
		}
		return login(userId, null, (Properties) null);
	}

	public void logout(String sessionId) throws Exception {
	}

	public String modifyPassword(String userId, String oldPassword, String newPassword) throws Exception {
		String[] record = records.get(userId);
		if (record == null) {
			return "用户不存在";
		}
		if (!record[PASSWORD].equals(oldPassword)) {
			return "原密码错误";
		}
		record[PASSWORD] = newPassword;
		return null;
	}

	public User getUserById(String userId) throws Exception {
		return users.get(userId);
	}

	public void updateUserTheme(String userId, String theme) throws Exception {
		String[] record = records.get(userId);
		if (record != null) {
			record[THEME] = theme;
		}
	}

	public List<User> getUsers() throws Exception {
		return null;
	}

	public List<User> getUsersByRoleId(String roleId) throws Exception {
		return null;
	}

	public List<User> getUsersByRoleIds(String[] roleIds) throws Exception {
		return null;
	}

	public List<User> getUsersByGroupId(String groupId) throws Exception {
		return null;
	}

	public List<User> getUsersByGroupIds(String[] groupIds) throws Exception {
		return null;
	}

	public List<User> getUsersByUnitId(String unitId) throws Exception {
		return null;
	}

	public List<Role> getRoles() throws Exception {
		return null;
	}

	public List<Group> getGroups() throws Exception {
		return null;
	}

	public Group getGroupById(String groupId) throws Exception {
		return null;
	}

	public List<Group> getGroupsByUnitId(String unitId) throws Exception {
		return null;
	}

	public List<Unit> getUnits() throws Exception {
		return null;
	}

	public Unit getUnitById(String unitId) throws Exception {
		return null;
	}

	public Unit getParentUnitById(String unitId) throws Exception {
		return null;
	}

	public List<Unit> getChildUnitsById(String unitId) throws Exception {
		return null;
	}
}
