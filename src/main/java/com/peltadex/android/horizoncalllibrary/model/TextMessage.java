/*
 * A received plain text: type Text with the given text and no file path.
 */
package com.peltadex.android.horizoncalllibrary.model;

public class TextMessage extends ReceivedMessage {
	public TextMessage(String recipient, String text) {
		super(recipient, MessageType.Text);
		this.text = text;
	}
}
