package com.peltadex.android.horizoncalllibrary.b;

import android.app.Activity;
import android.os.Handler;

import com.peltadex.android.horizoncalllibrary.model.MessageType;

/**
 * Sends a stored SMS (row id) again; the handler gets the result as TextMessageUploader gives it.
 */
public class SmsUploader extends TextMessageUploader {

    public SmsUploader(Activity activity, Handler handler, int id, String recipient, String text, String sender) {
        super(activity, handler, id, recipient, text, MessageType.Sms.getValue(), sender, 0);
    }
}
