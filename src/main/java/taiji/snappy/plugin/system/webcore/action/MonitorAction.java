/*
 * Answers a polling request with an XML status document. The document holds the online user count,
 * the server time, whether the caller is logged in and, if so, the time since login and the
 * message list. Before the document is built, the session is invalidated once the configured idle
 * timeout has passed since the stored last access time. The client sends back the lasttime value
 * it received, and the full message list is only written when that value is 0 or differs from the
 * user's current change time.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import taiji.snappy.toolkit.common.CommonUtils;
import taiji.snappy.toolkit.common.DateUtils;
import taiji.snappy.toolkit.common.XmlUtils;
import taiji.snappy.web.action.ActionLocal;
import taiji.snappy.web.utils.SnappyWebUtils;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.model.LoginInfo;
import taiji.snappy.webcore.model.Message;
import taiji.snappy.webcore.model.MessageType;
import taiji.snappy.webcore.model.UserMessage;
import taiji.snappy.webcore.service.WebAction;
import taiji.snappy.webcore.service.WebMessageService;
import taiji.snappy.webcore.util.WebCoreUtils;

/**
 * 系统在线信息变化<br>
 */
public class MonitorAction extends WebAction {
	public String execute() throws Exception {
		String timeout = WebCoreConfiguration
				.getProperty("snappy.webcore.session.timeout");
		// A missing or empty timeout, or one of "0", turns the idle check off.
		if ((timeout != null) && (timeout.length() != 0)
				&& (!"0".equals(timeout))) {
			Long lastAccessTime = (Long) ActionLocal.getRequest().getSession()
					.getAttribute("snappy.webcore.last.access.time");
			// The stored access time and the timeout are both in seconds. With a timeout of 1800,
			// a last access 1000 seconds ago keeps the session, and one 1900 seconds ago
			// invalidates it.
			if ((lastAccessTime != null)
					&& (System.currentTimeMillis() / 1000L - lastAccessTime.longValue() > Long
							.parseLong(timeout))) {
				ActionLocal.getRequest().getSession().invalidate();
			}
		}
		getResponse().setContentType("text/xml");
		getResponse().setCharacterEncoding("UTF-8");
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<system ").append("online=\"")
				.append(SnappyWebSessionMonitor.getOnlineUserNumber())
				.append("\" ").append("currenttime=\"")
				.append(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"))
				.append("\" ");
		LoginInfo loginSession = getLoginInfo();
		if (loginSession == null) {
			// A caller who is not logged in gets login="0", plus any kick message found in the
			// session. That message is passed through XmlUtils.filter before it goes into the
			// attribute.
			String message = (String) getRequest().getSession().getAttribute(
					"snappy.login.session.kick.message.key");
			if (message == null)
				xml.append("login=\"0\" message=\"\" ");
			else {
				xml.append("login=\"0\" message=\"")
						.append(XmlUtils.filter(message)).append("\" ");
			}
		} else {
			xml.append("login=\"1\" ");
			// Without a last login time, the elapsed time starts at zero. The default time zone's
			// offset is subtracted, as formatting the value as HH:mm:ss adds it back.
			long lastLoginTime = loginSession.getLastLoginTime() == null ? System
					.currentTimeMillis() : loginSession.getLastLoginTime()
					.getTime();
			long elapsed = System.currentTimeMillis() - lastLoginTime;
			long keeptime = elapsed - TimeZone.getDefault().getOffset(elapsed);
			xml.append(" keeptime=\"")
					.append(DateUtils.formatDate(new Date(keeptime), "HH:mm:ss"))
					.append("\" ");
		}
		xml.append(">");
		if (loginSession != null) {
			String userId = getLoginInfo().getId();
			UserMessage userMessage = WebMessageService.getUserMessage(userId);
			if (userMessage == null) {
				xml.append("<messages/>");
			} else {
				long newMessageTime = userMessage.getChangeTime().getTime();
				long lastTime = getValues().getLongValue("lastTime", 0L);
				List<Message> messages = userMessage
						.getMessages();
				// Holds the list's monitor while the total and the items are read, so other code
				// that synchronizes on this list cannot change it midway.
				synchronized (messages) {
					int news = userMessage.getTotalSize();
					// There are three replies. A lastTime of 0 or one that differs from the change
					// time gets the full list. An unchanged time with a total of 0 gets news="0".
					// An unchanged time with messages gets an empty messages element.
					if ((lastTime == 0L) || (lastTime != newMessageTime)) {
						xml.append("<messages news=\"").append(news)
								.append("\" lasttime=\"").append(newMessageTime)
								.append("\">");
						for (int i = 0; (messages != null)
								&& (i < messages.size()); i++) {
							Message message = messages.get(i);
							String type = message.getType();
							String typeName = null;
							MessageType messageType = WebMessageService
									.getMessageType(type);
							if (messageType == null) {
								// A message of an unknown type is sent as type 99 with the name
								// 其它, and its view URL is built from that type.
								type = "99";
								typeName = "其它";
							} else {
								typeName = messageType.getName();
							}
							String viewurl = WebCoreUtils.getNoticeViewUrl(type,
									message.getId(), message.getParameter());
							if ((viewurl != null)
									&& (!viewurl.trim().equals(""))) {
								// Only a non-blank view URL is turned into a resource URL for this
								// request.
								viewurl = SnappyWebUtils.getResourceUrl(
										getRequest(), viewurl);
							}
							String description = SnappyWebUtils.getLimitValue(
									message.getDescription(), 100);
							// 防止描述中的"]]>"提前结束CDATA段
							if (description != null) {
								// Example: a]]>b becomes a]]]]><![CDATA[>b, which closes the
								// section after "]]" and opens a new one before ">".
								description = description.replace("]]>",
										"]]]]><![CDATA[>");
							}
							xml.append("<message ").append("id=\"")
									.append(message.getId()).append("\" ")
									.append("type=\"").append(type)
									.append("\" ").append("typename=\"")
									.append(typeName).append("\" ")
									.append("time=\"")
									.append(DateUtils.formatDate(
											message.getTime(),
											"yyyy-MM-dd HH:mm:ss"))
									.append("\" ").append("url=\"")
									.append(CommonUtils.isNull(XmlUtils
											.filter(viewurl))).append("\" ")
									.append(">").append("<![CDATA[")
									.append(description).append("]]>")
									.append("</message>");
						}
						xml.append("</messages>");
					} else if (news == 0) {
						xml.append("<messages news=\"0\"/>");
					} else {
						xml.append("<messages/>");
					}
				}
			}
		}
		xml.append("</system>");
		this.outTextData(xml.toString(), "text/xml");
		return null;
	}
}
