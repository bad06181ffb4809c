package com.peltadex.android.horizoncalllibrary.model;

/**
 * A user's friendly name and profile picture (the picture's path, or "" when none came).
 */
public class MetaDataMessage extends ReceivedMessage {
	protected final long userId;

	public MetaDataMessage(String recipient, MetaDataField metadata, String imageName) {
		super(recipient, MessageType.MetaData);
		this.userId = metadata.getUserId();
		this.text = metadata.getFriendlyName();
		this.filePath = imageName;
	}
}
