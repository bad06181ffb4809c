package com.peltadex.android.horizoncalllibrary.model;

/**
 * An invitation to join a group.
 */
public class InviteMessage extends ReceivedMessage {
	public InviteMessage(String recipient, String text) {
		super(recipient, MessageType.GroupManagement);
		this.text = text;
	}
}
