package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The id of the message to recall: an 8-byte little-endian long.
 */
public class RecallMessageField {
	private final long messageId;

	public RecallMessageField(byte[] data) {
		this.messageId = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	public long getMessageId() {
		return messageId;
	}
}
