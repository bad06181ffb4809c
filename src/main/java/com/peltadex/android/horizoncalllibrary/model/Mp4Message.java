package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.IOException;

/**
 * An MP4 video, written to the image folder.
 */
public class Mp4Message extends ReceivedMessage {
	public Mp4Message(String recipient, Mp4Field field) throws IOException {
		super(recipient, MessageType.Mp4);
		save(StoragePaths.getImageDir(), "MP4", ".mp4", field.getData());
	}
}
