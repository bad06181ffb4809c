package com.peltadex.android.horizoncalllibrary.stickers;

import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

/**
 * A sticker named by its id: the pack folder name joined to the file name, so the file
 * stickers/pack7/s1.png has the id "pack7s1.png". A received sticker is kept as stickers/&lt;id&gt;.
 */
public class StickerFile {
	private final String id;

	public StickerFile(String id) {
		this.id = id;
	}

	/**
	 * What a sticker message carries: the id.
	 */
	public byte[] getBytes() {
		return id.getBytes();
	}

	public static String getStickerDir() {
		return StoragePaths.getImageDir() + "stickers/";
	}

	public static String getStickerId(String path) {
		String root = getStickerDir();
		if (path.startsWith(root)) {
			path = path.substring(root.length());
		}
		return path.replace("/", "");
	}

	public static String getMetadataFolder(String id) {
		return getStickerDir() + "metadata/";
	}

	public static String getMetadataFileName(String id) {
		return id + ".json";
	}
}
