package com.peltadex.android.horizoncalllibrary.upload;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.db.StoredMessage;
import com.peltadex.android.horizoncalllibrary.rest.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

/**
 * What an upload sends: from userExt (sender, when set, travels in a From part) to recipient, a
 * message of messageType with its text and content (a file path, coordinates, a number...).
 */
public abstract class BaseUploader extends BaseAsyncTask {
    /**
     * Result of an upload whose attachment reaches the MaxUploadMessageBytes setting.
     */
    protected final long codeAttachmentTooLarge = 413;

    protected Activity activity;
    protected long userExt;
    protected String sender;
    protected String recipient;
    protected byte messageType;
    protected String text;
    protected String content;
    protected long timestamp;
    protected int options;
    protected MessageSender.Response response;
    protected volatile boolean running;

    public BaseUploader(Activity _activity, long _userExt, String _sender, String _recipient, byte _messageType, String _text, String _content, long _timestamp) {
        activity = _activity;
        userExt = _userExt;
        sender = _sender;
        recipient = _recipient;
        messageType = _messageType;
        text = _text;
        content = _content;
        timestamp = _timestamp;
    }

    /**
     * Sends a stored message again: its number, type, text and file.
     */
    public BaseUploader(Activity _activity, long _userExt, StoredMessage m, long _timestamp) {
        this(_activity, _userExt, m.getReference2(), m.getNumber(), m.getType(), m.getMessage(), m.getReference(), _timestamp);
    }

    public abstract void executeUpload(Object[] _params);

    @Override
    protected void onPreExecute() {
        running = true;
    }
}
