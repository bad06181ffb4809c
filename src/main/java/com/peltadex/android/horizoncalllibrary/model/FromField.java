/*
 * Decodes the sender part as text. EmailMessage files its e-mail under this value.
 */
package com.peltadex.android.horizoncalllibrary.model;

/**
 * The sender.
 */
public class FromField extends StringField {
	public FromField(byte[] data) {
		super(data);
	}
}
