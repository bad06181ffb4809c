package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A length in seconds: a 4-byte little-endian int.
 */
public class DurationField {
	private final int duration;

	public DurationField(byte[] data) {
		this.duration = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getDuration() {
		return duration;
	}
}
