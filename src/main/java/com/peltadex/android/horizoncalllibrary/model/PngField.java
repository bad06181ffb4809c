/*
 * Wraps PNG bytes. MediaField holds the array that getData returns.
 */
package com.peltadex.android.horizoncalllibrary.model;

/**
 * A PNG picture.
 */
public class PngField extends MediaField {
	public PngField(byte[] data) {
		super(data);
	}
}
