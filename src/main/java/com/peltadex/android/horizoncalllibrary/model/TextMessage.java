package com.peltadex.android.horizoncalllibrary.model;

public class TextMessage extends Message2 {
	public TextMessage(String recipient, String text) {
		super(recipient, MessageType.Text);
		this.text = text;
	}
}
