package com.peltadex.android.horizoncalllibrary.model;

/**
 * A contact joined the service; the text is their ext.
 */
public class NewJoinerMessage extends ReceivedMessage {
	public NewJoinerMessage(String recipient, NewJoinerField field, String userExt) {
		super(recipient, MessageType.NewJoiner);
		this.text = userExt;
	}
}
