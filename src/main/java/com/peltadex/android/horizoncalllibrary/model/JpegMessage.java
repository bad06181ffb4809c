/*
 * Writes a received JPEG into StoragePaths.getImageDir() as "JPEG" plus a fresh IdGenerator id
 * plus ".jpg", and keeps that path.
 */
package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.IOException;

/**
 * A JPEG picture, written to the image folder.
 */
public class JpegMessage extends ReceivedMessage {
	public JpegMessage(String recipient, JpegField field) throws IOException {
		super(recipient, MessageType.Jpeg);
		save(StoragePaths.getImageDir(), "JPEG", ".jpg", field.getData());
	}
}
