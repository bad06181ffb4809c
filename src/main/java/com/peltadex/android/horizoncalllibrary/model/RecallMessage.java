package com.peltadex.android.horizoncalllibrary.model;

/**
 * The sender takes back one of their messages.
 */
public class RecallMessage extends ReceivedMessage {
	protected final long messageId;

	public RecallMessage(String recipient, RecallMessageField field) {
		super(recipient, MessageType.RecallMessage);
		this.messageId = field.getMessageId();
	}
}
