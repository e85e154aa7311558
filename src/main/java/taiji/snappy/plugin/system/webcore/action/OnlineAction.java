/*
 * Admin pages for online users: listing them, sending them a message and forcing them off. execute
 * looks up each online user id through the authentication service and lists those users with the
 * most recent login first. message and kick share one flow. A call without method=save only shows
 * the chosen ids. A call with method=save acts on every id and logs the action.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import taiji.snappy.db.DataObject;
import taiji.snappy.plugin.system.webcore.service.AuthenticationService;
import taiji.snappy.toolkit.common.CommonUtils;
import taiji.snappy.toolkit.key.UUIDGenerator;
import taiji.snappy.webcore.DictionaryPool;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.model.Message;
import taiji.snappy.webcore.model.auth.User;
import taiji.snappy.webcore.service.WebMessageService;
import taiji.snappy.webcore.service.WebWorkAction;

/**
 * 系统在线状态检测<br>
 */
public class OnlineAction extends WebWorkAction {
	private AuthenticationService authenticationService = null;

	public String execute() throws Exception {
		String[] users = SnappyWebSessionMonitor.getOnlineUsers();
		if ((users != null) && (users.length > 0)) {
			List<User> userList = new ArrayList<User>();
			// An id for which getUserById returns null is left out of the list, but it is still
			// named in the log line, which uses the raw ids.
			for (int i = 0; i < users.length; i++) {
				User user = getAuthenticationService().getUserById(users[i]);
				if (user != null) {
					userList.add(user);
				}
			}
			log("当前在线用户："
					+ DictionaryPool.getName("DIC_USERS", users, "、"));
			// The list is set on the request before sorting, but the sort acts on the same list
			// object, so the page still sees the sorted order.
			getRequest().setAttribute("resultPage", userList);

			Collections.sort(userList, new Comparator<User>() {
				// Users without a login time sort first, and the rest are ordered latest first;
				// for example, 10:05 comes before 09:30.
				public int compare(User u1, User u2) {
					if ((u1.getLoginTime() == null)
							&& (u2.getLoginTime() == null))
						return 0;
					if (u1.getLoginTime() == null) {
						return -1;
					}
					if (u2.getLoginTime() == null) {
						return 1;
					}
					return u2.getLoginTime().compareTo(u1.getLoginTime());
				}
			});

			getValues().setValue("currentUserId", getLoginInfo().getId());
		}

		return null;
	}

	public String message() throws Exception {
		String method = getValues().getStringValue("method", "");
		String[] checkItems = getValues().getStringArrayValue("checkItem");
		// Checked boxes take precedence. Their ids are joined with "|" into userIds, which is then
		// split back on the pipe, so ids given as checkItem boxes or as an already joined userIds
		// value come out the same. Example: boxes a and b give "a|b" and then [a, b].
		if ((checkItems != null) && (checkItems.length > 0)) {
			getValues().setValue("userIds",
					CommonUtils.arrayToString(checkItems, "|"));
		}
		String[] userIds = getValues().getStringArrayValue("userIds", "\\|");
		if ("save".equals(method)) {
			String message = getValues().getStringValue("message");
			for (int i = 0; (userIds != null) && (i < userIds.length); i++) {
				// Each user gets a separate Message with its own UUID id and the type
				// SYSTEM_ONLINE_MESSAGE, all with the same text.
				WebMessageService.addMessage(userIds[i], new Message(
						UUIDGenerator.getId(), "SYSTEM_ONLINE_MESSAGE", message));
			}
			log("向用户“"
					+ DictionaryPool.getName("DIC_USERS", userIds, "、")
					+ "”发送消息“" + message + "”");
			addMessage("发送成功");
			return "success";
		}
		// Without save, each id is only wrapped as a DataObject with a userId value, so the page
		// can show it.
		List<DataObject> userList = new ArrayList<DataObject>();
		for (int i = 0; (userIds != null) && (i < userIds.length); i++) {
			DataObject user = new DataObject();
			user.setValue("userId", userIds[i]);
			userList.add(user);
		}
		getRequest().setAttribute("userList", userList);
		return null;
	}

	public String kick() throws Exception {
		String method = getValues().getStringValue("method", "");
		String[] checkItems = getValues().getStringArrayValue("checkItem");
		if ((checkItems != null) && (checkItems.length > 0)) {
			getValues().setValue("userIds",
					CommonUtils.arrayToString(checkItems, "|"));
		}
		String[] userIds = getValues().getStringArrayValue("userIds", "\\|");
		if ("save".equals(method)) {
			String message = getValues().getStringValue("message");
			for (int i = 0; (userIds != null) && (i < userIds.length); i++) {
				// Every selected user is kicked with the same reason text.
				SnappyWebSessionMonitor.kickUser(userIds[i], message);
			}
			log("强制用户“"
					+ DictionaryPool.getName("DIC_USERS", userIds, "、")
					+ "”下线，原因：" + message);
			addMessage("操作成功");
			return "success";
		}
		List<DataObject> userList = new ArrayList<DataObject>();
		for (int i = 0; (userIds != null) && (i < userIds.length); i++) {
			DataObject user = new DataObject();
			user.setValue("userId", userIds[i]);
			userList.add(user);
		}
		getRequest().setAttribute("userList", userList);
		return null;
	}

	public AuthenticationService getAuthenticationService() {
		return this.authenticationService;
	}

	public void setAuthenticationService(
			AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}
}
