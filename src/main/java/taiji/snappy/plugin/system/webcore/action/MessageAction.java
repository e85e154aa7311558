/*
 * Lists, shows and deletes the logged-in user's messages, which the static WebMessageService keeps
 * under the user id from the login info. onQuery returns one page of them, and the type helpers
 * turn a message type into a display name or URLs. onDelete removes one message by id, and
 * onDetail copies one message's properties into the request values.
 */
package taiji.snappy.plugin.system.webcore.action;

import taiji.snappy.webcore.model.Message;
import taiji.snappy.webcore.model.MessageType;
import taiji.snappy.webcore.service.WebMessageService;
import taiji.snappy.webcore.service.WebWorkAction;
import taiji.snappy.webcore.util.WebCoreUtils;

public class MessageAction extends WebWorkAction {
	public Object onQuery(int currentPage, int pageSize) throws Exception {
		String userId = getLoginInfo().getId();
		return WebMessageService.getUserMessages(userId, currentPage, pageSize);
	}

	public String getTypeName(String type) {
		MessageType messageType = WebMessageService.getMessageType(type);
		if (messageType == null) {
			// An unknown type is shown under the fixed name 其它 rather than failing.
			return "其它";
		}
		return messageType.getName();
	}

	public String getTypeUrl(String type) {
		MessageType messageType = WebMessageService.getMessageType(type);
		if (messageType == null) {
			return null;
		}
		return messageType.getTypeUrl();
	}

	public String getLinkUrl(String type, String messageId, String parameter) {
		return WebCoreUtils.getNoticeViewUrl(type, messageId, parameter);
	}

	public String onDelete() throws Exception {
		String userId = getLoginInfo().getId();
		String id = getValues().getStringValue("id");
		WebMessageService.removeMessage(userId, id);
		return null;
	}

	public String onDetail() throws Exception {
		String userId = getLoginInfo().getId();
		String id = getValues().getStringValue("id");
		// A missing or empty id and an unknown message both return the "message" result with a
		// note, before any values are copied.
		if ((id == null) || (id.length() == 0)) {
			addMessage("未指定要查看的消息ID");
			return "message";
		}
		Message message = WebMessageService.getMessage(userId, id);
		if (message == null) {
			addMessage("消息已经不存在");
			return "message";
		}
		getValues().setBeanValue(message);

		return null;
	}
}
