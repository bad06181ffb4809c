package com.peltadex.android.horizoncalllibrary.model;

/**
 * Tells that the account's credit changed; its bytes are not read.
 */
public class CreditUpdateField extends MediaField {
	public CreditUpdateField(byte[] data) {
		super(data);
	}
}
