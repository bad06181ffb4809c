/*
 * Reads an 8-byte timestamp and a length-prefixed name. For example, a 5-byte name makes the part
 * 8+4+5 = 17 bytes. ProgressMediaMessage keeps the name as its text.
 */
package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian: 8-byte timestamp, 4-byte name length, the media file's name.
 */
public class ProgressMediaField {
	protected final long timestamp;
	protected final String mediaName;

	public ProgressMediaField(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		this.timestamp = in.getLong();
		byte[] name = new byte[in.getInt()];
		in.get(name);
		this.mediaName = new String(name);
	}

	public String getMediaName() {
		return mediaName;
	}
}
