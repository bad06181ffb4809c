package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian: 8-byte timestamp, 4-byte name length, the friendly name, then the 8-byte ext of
 * the user it describes, which MessagePayload.setOrigin appends. Without it the user id is 0.
 */
public class MetaDataField {
	protected final long timestamp;
	protected final String friendlyName;
	protected long userId;

	public MetaDataField(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		this.timestamp = in.getLong();
		byte[] name = new byte[in.getInt()];
		in.get(name);
		this.friendlyName = new String(name);
		if (in.remaining() >= 8) {
			this.userId = in.getLong();
		}
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public long getUserId() {
		return userId;
	}
}
