package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.IOException;

/**
 * A file, written to the image folder under a fresh id followed by the name it was sent under.
 */
public class BinaryMessage extends ReceivedMessage {
	public BinaryMessage(String recipient, BinaryField field) throws IOException {
		super(recipient, MessageType.Binary);
		this.text = field.getFileName();
		save(StoragePaths.getImageDir(), "", "_" + field.getFileName(), field.getData());
	}
}
