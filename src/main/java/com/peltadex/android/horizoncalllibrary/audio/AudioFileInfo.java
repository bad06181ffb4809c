package com.peltadex.android.horizoncalllibrary.audio;

import android.media.MediaMetadataRetriever;

import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.File;

/**
 * A voicemail file, found by its name in the received or the sent voicemail folder.
 */
public class AudioFileInfo {
	private final File file;

	public AudioFileInfo(String fileName, CallDirection direction) {
		String folder = direction == CallDirection.INBOUND ? StoragePaths.getReceivedVoiceMailPath() : StoragePaths.getSentVoiceMailPath();
		this.file = new File(folder, fileName);
	}

	/**
	 * Length in whole seconds, or 0 when the file is missing or unreadable.
	 */
	public int getDuration() {
		if (!file.exists()) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return millis == null ? 0 : (int) (Long.parseLong(millis) / 1000);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
