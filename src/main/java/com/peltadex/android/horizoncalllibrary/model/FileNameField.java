package com.peltadex.android.horizoncalllibrary.model;

/**
 * The base name of a sent file.
 */
public class FileNameField extends StringField {
	public FileNameField(byte[] data) {
		super(data);
	}
}
