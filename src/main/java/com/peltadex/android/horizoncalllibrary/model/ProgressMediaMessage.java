package com.peltadex.android.horizoncalllibrary.model;

/**
 * Audio to play while a call connects, kept as the path of its file ("" when none came).
 */
public class ProgressMediaMessage extends ReceivedMessage {
	public ProgressMediaMessage(String recipient, ProgressMediaField field, String mediaName) {
		super(recipient, MessageType.ProgressMedia);
		this.text = field.getMediaName();
		this.filePath = mediaName;
	}
}
