package com.peltadex.android.horizoncalllibrary.model;

/**
 * Voicemail audio and the folder it is to be kept in.
 */
public class VoiceMailField extends MediaField {
	private final String folder;

	public VoiceMailField(byte[] data, String folder) {
		super(data);
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}
}
