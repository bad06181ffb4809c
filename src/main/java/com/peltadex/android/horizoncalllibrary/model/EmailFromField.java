package com.peltadex.android.horizoncalllibrary.model;

/**
 * The address an e-mail came from.
 */
public class EmailFromField extends StringField {
	public EmailFromField(byte[] data) {
		super(data);
	}
}
