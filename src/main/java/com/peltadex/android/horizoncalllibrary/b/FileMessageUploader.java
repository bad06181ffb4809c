package com.peltadex.android.horizoncalllibrary.b;

import android.app.Activity;
import android.os.Handler;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

/**
 * Sends a stored sticker, picture, video, file or location (row id, its file or coordinates in
 * content) again and hands the handler a message whose what is the upload result and whose arg1
 * is the row id.
 */
public class FileMessageUploader extends DataMessageUploader {
    private final Handler handler;
    private final int id;

    public FileMessageUploader(Activity activity, Handler handler, int id, String recipient, String text, byte type, String content, String sender, long timestamp) {
        super(activity, PreferenceReader.getLong(ChangeDeltaKey.UserExt), sender, recipient, type, text, content, timestamp);
        this.handler = handler;
        this.id = id;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return uploadMessage();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (handler != null) {
            handler.obtainMessage((Integer) result, id, 0).sendToTarget();
        }
    }
}
