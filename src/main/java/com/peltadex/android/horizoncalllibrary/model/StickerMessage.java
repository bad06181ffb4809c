package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.stickers.StickerFile;

import java.io.File;
import java.io.IOException;

/**
 * A sticker, kept as the path where its file lives once downloaded (StickerFile's folder and the
 * id), with the text sent along, if any.
 */
public class StickerMessage extends ReceivedMessage {
	public StickerMessage(StickerField sticker, String recipient, TextField body) throws IOException {
		super(recipient, MessageType.Sticker);
		File folder = new File(StickerFile.getStickerDir());
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create " + folder);
		}
		this.filePath = StickerFile.getStickerDir() + sticker.toString();
		this.text = body == null ? "" : body.toString();
	}
}
