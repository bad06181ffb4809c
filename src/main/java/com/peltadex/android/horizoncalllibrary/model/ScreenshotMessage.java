package com.peltadex.android.horizoncalllibrary.model;

/**
 * The other side took a screenshot of the conversation.
 */
public class ScreenshotMessage extends ReceivedMessage {
	public ScreenshotMessage(String recipient, ScreenshotField field) {
		super(recipient, MessageType.Screenshot);
	}
}
