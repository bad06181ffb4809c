package com.peltadex.android.horizoncalllibrary.model;

/**
 * The text of a message.
 */
public class TextField extends StringField {
	public TextField(byte[] data) {
		super(data);
	}
}
