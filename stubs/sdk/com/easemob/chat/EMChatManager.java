// Stand-in (stubs/sdk) for the Easemob chat service's EMChatManager: the Easemob cloud cannot be had,
// so conversations live in this process only and a sent message is simply kept in its conversation.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** The conversation with a user (created empty the first time). */
	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			conversations.put(username, c);
		}
		return c;
	}

	/** Sends a message: here it is stored in the conversation with its receiver. */
	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}
}
