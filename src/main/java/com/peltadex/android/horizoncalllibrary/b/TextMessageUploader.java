package com.peltadex.android.horizoncalllibrary.b;

import android.app.Activity;
import android.os.Handler;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;

/**
 * Sends a stored text message (row id) again, to the normalised number where the recipient is a
 * phone number, and hands the handler a message whose what is the upload result and whose arg1
 * is the row id.
 */
public class TextMessageUploader extends DataMessageUploader {
    private final Handler handler;
    private final int id;

    public TextMessageUploader(Activity activity, Handler handler, int id, String recipient, String text, byte type, String sender, long timestamp) {
        this(activity, handler, id, recipient, text, type, "", sender, timestamp);
    }

    protected TextMessageUploader(Activity activity, Handler handler, int id, String recipient, String text, byte type, String content, String sender, long timestamp) {
        super(activity, PreferenceReader.getLong(ChangeDeltaKey.UserExt), sender,
                ViewContactActivity.isPhoneNumber(recipient) ? NumberNormalizer.normalizeNumber(recipient) : recipient, type, text, content, timestamp);
        this.handler = handler;
        this.id = id;
    }

    /**
     * An e-mail goes to this address, with the text as its body.
     */
    public void setEmailAddress(String address) {
        setEmailBody(address);
    }

    public void setSubject(String subject) {
        setEmailSubject(subject);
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
