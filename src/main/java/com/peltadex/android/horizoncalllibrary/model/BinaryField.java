package com.peltadex.android.horizoncalllibrary.model;

/**
 * A file of any kind and the name it was sent under.
 */
public class BinaryField extends MediaField {
	private final String fileName;

	public BinaryField(byte[] data, String fileName) {
		super(data);
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
