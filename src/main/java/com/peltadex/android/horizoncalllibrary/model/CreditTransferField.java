package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian: the 8-byte ext that receives the credit, then the 4-byte amount in hundredths.
 */
public class CreditTransferField {
	protected final long destination;
	protected final int amount;

	public CreditTransferField(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		this.destination = in.getLong();
		this.amount = in.getInt();
	}

	public float getAmount() {
		return amount;
	}
}
