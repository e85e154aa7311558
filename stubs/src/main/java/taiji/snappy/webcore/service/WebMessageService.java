/* Stand-in for the host framework's message service: message types, and each user's messages in memory. */
package taiji.snappy.webcore.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import taiji.snappy.web.pagination.WebPagination;
import taiji.snappy.webcore.model.Message;
import taiji.snappy.webcore.model.MessageType;
import taiji.snappy.webcore.model.UserMessage;

public class WebMessageService {
	private static final Map<String, MessageType> types = new ConcurrentHashMap<String, MessageType>();
	private static final Map<String, UserMessage> users = new ConcurrentHashMap<String, UserMessage>();

	public static void registerMessageType(MessageType type) {
		types.put(type.getId(), type);
	}

	public static MessageType getMessageType(String type) {
		return type == null ? null : types.get(type);
	}

	public static UserMessage getUserMessage(String userId) {
		return users.get(userId);
	}

	public static void addMessage(String userId, Message message) {
		UserMessage userMessage = users.computeIfAbsent(userId, id -> new UserMessage());
		synchronized (userMessage.getMessages()) {
			userMessage.getMessages().add(message);
			userMessage.setChangeTime(new Date());
		}
	}

	public static void removeMessage(String userId, String id) {
		UserMessage userMessage = users.get(userId);
		if (userMessage != null) {
			synchronized (userMessage.getMessages()) {
				if (userMessage.getMessages().removeIf(message -> message.getId().equals(id))) {
					userMessage.setChangeTime(new Date());
				}
			}
		}
	}

	public static Message getMessage(String userId, String id) {
		UserMessage userMessage = users.get(userId);
		if (userMessage != null) {
			synchronized (userMessage.getMessages()) {
				for (Message message : userMessage.getMessages()) {
					if (message.getId().equals(id)) {
						return message;
					}
				}
			}
		}
		return null;
	}

	/** One page (from 1) of the user's messages. */
	public static WebPagination getUserMessages(String userId, int currentPage, int pageSize) {
		List<Message> messages = new ArrayList<Message>();
		UserMessage userMessage = users.get(userId);
		if (userMessage != null) {
			synchronized (userMessage.getMessages()) {
				messages.addAll(userMessage.getMessages());
			}
		}
		int page = Math.max(currentPage, 1);
		int from = Math.min((page - 1) * pageSize, messages.size());
		return new WebPagination(messages.subList(from, Math.min(from + pageSize, messages.size())), messages.size(), page,
				pageSize);
	}
}
