package com.peltadex.android.horizoncalllibrary.model;

/**
 * The id of a sticker (see StickerFile).
 */
public class StickerField extends StringField {
	public StickerField(byte[] data) {
		super(data);
	}
}
