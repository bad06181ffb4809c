package com.peltadex.android.horizoncalllibrary.model;

/**
 * The subject of an e-mail.
 */
public class EmailSubjectField extends StringField {
	public EmailSubjectField(byte[] data) {
		super(data);
	}
}
