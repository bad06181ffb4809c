package com.peltadex.android.horizoncalllibrary.b;

import android.app.Activity;
import android.os.Handler;

/**
 * Sends a stored sticker, picture, video, voicemail, file or location (row id, its file or
 * coordinates in content) again; the handler gets the result as TextMessageUploader gives it.
 */
public class FileMessageUploader extends TextMessageUploader {

    public FileMessageUploader(Activity activity, Handler handler, int id, String recipient, String text, byte type, String content, String sender, long timestamp) {
        super(activity, handler, id, recipient, text, type, content, sender, timestamp);
    }
}
