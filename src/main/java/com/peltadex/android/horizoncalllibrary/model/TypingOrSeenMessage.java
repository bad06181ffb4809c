package com.peltadex.android.horizoncalllibrary.model;

/**
 * The other side is typing, or has seen the conversation.
 */
public class TypingOrSeenMessage extends ReceivedMessage {
	protected final boolean typing;

	public TypingOrSeenMessage(String recipient, TypingOrSeenField field) {
		super(recipient, MessageType.TypingOrSeen);
		this.typing = field.isTyping();
	}
}
