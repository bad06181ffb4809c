package com.peltadex.android.horizoncalllibrary.model;

/**
 * A part holding the bytes of a file.
 */
public class MediaField {
	protected final byte[] data;

	public MediaField(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
