package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A contact who joined the service: their ext as an 8-byte little-endian long, read when asked.
 */
public class NewJoinerField extends MediaField {

	public NewJoinerField(byte[] data) {
		super(data);
	}

	public String getUserExt() {
		return String.valueOf(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getLong());
	}
}
