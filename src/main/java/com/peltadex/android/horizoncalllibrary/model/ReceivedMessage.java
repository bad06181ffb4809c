package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.IOException;

/**
 * A message made from a received payload: what it is, for whom, from whom, its text and the file
 * that holds its media (or "" when it has none).
 */
public abstract class ReceivedMessage {
	protected final String recipient;
	protected final byte type;
	protected String sender = "";
	protected String text = "";
	protected String filePath = "";

	protected ReceivedMessage(String recipient, MessageType type) {
		this.recipient = recipient;
		this.type = type.getCode();
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public byte getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Writes the media into folder under a new name made of prefix, a fresh id and extension,
	 * and keeps the file's path.
	 */
	protected void save(String folder, String prefix, String extension, byte[] data) throws IOException {
		String name = prefix + IdGenerator.next() + extension;
		StoragePaths.writeFile(folder, name, data);
		filePath = folder + name;
	}
}
