package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.IOException;

/**
 * A PNG picture, written to the image folder.
 */
public class PngMessage extends ReceivedMessage {
	public PngMessage(String recipient, PngField field) throws IOException {
		super(recipient, MessageType.Png);
		save(StoragePaths.getImageDir(), "PNG", ".png", field.getData());
	}
}
