package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders of the app's files, each ending in "/". Received voicemail is kept with the other
 * received audio; sent voicemail in its own folder.
 */
public class StoragePaths {

	private static String dir(String name) {
		File base = Session.getContext().getExternalFilesDir(null);
		if (base == null) {
			base = Session.getContext().getFilesDir();
		}
		File folder = new File(base, name);
		folder.mkdirs();
		return folder.getAbsolutePath() + "/";
	}

	public static String getAudioDir() {
		return dir("Audio");
	}

	public static String getImageDir() {
		return dir("Images");
	}

	/**
	 * Profile pictures are received with the other pictures.
	 */
	public static String getProfilePictureDir() {
		return getImageDir();
	}

	public static String getVoicemailDir() {
		return dir("VoiceMail");
	}

	public static String getReceivedVoiceMailPath() {
		return getAudioDir();
	}

	public static String getSentVoiceMailPath() {
		return getVoicemailDir();
	}

	public static void writeFile(String folder, String name, byte[] data) throws IOException {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
