package com.peltadex.android.horizoncalllibrary.model;

/**
 * A part holding text in the platform charset, as the uploader writes it with String.getBytes().
 */
public class StringField {
	protected final String value;

	public StringField(byte[] data) {
		this.value = new String(data);
	}

	@Override
	public String toString() {
		return value;
	}
}
