package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian: 8-byte advert id, int total balance, int current balance (both in hundredths),
 * int length and the expiration date text.
 */
public class AdvertField {
	protected final long advertId;
	protected final int totalBalance;
	protected final int currentBalance;
	protected final String expirationDate;

	public AdvertField(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		this.advertId = in.getLong();
		this.totalBalance = in.getInt();
		this.currentBalance = in.getInt();
		byte[] date = new byte[in.getInt()];
		in.get(date);
		this.expirationDate = new String(date);
	}
}
