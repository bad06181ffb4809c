package com.peltadex.android.horizoncalllibrary.messages;

/**
 * One typed part of a data message: a type code and its bytes.
 */
public class MessagePart {
	private final byte type;
	private final byte[] data;

	public MessagePart(byte type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public byte getType() {
		return type;
	}

	public int getLength() {
		return data.length;
	}

	public byte[] getData() {
		return data;
	}

	public String describe() {
		return type + ":" + data.length;
	}
}
