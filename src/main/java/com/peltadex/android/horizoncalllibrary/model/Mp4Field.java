/*
 * Wraps MP4 bytes. MediaField holds the array that getData returns.
 */
package com.peltadex.android.horizoncalllibrary.model;

/**
 * An MP4 video.
 */
public class Mp4Field extends MediaField {
	public Mp4Field(byte[] data) {
		super(data);
	}
}
