/*
 * Wraps JPEG bytes. MediaField holds the array that getData returns.
 */
package com.peltadex.android.horizoncalllibrary.model;

/**
 * A JPEG picture.
 */
public class JpegField extends MediaField {
	public JpegField(byte[] data) {
		super(data);
	}
}
