package com.peltadex.android.horizoncalllibrary.pending;

import android.app.Activity;
import android.content.Context;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.db.DbPrefixedMessage;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.messages.GroupAction;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.util.Map;

/**
 * A stored group message (row rowId) still to be sent from userExt on its channel, with the time
 * it was stored.
 */
public class PendingMessage {
    private final Activity activity;
    private final long rowId;
    private final DbPrefixedMessage message;
    private final long userExt;
    private long groupId;
    private String channel;

    public PendingMessage(Context context, long rowId, DbPrefixedMessage message, long messageId, long userExt,
            GroupAction action, Map<String, Object> notification) {
        this.activity = (Activity) context;
        this.rowId = rowId;
        this.message = message;
        this.userExt = userExt;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Uploads the message off the UI thread, carrying the group's id and name.
     */
    public void send() {
        DataMessageUploader uploader = new DataMessageUploader(activity, userExt, message.getReference2(), channel,
                message.getType(), message.getMessage(), message.getReference(), Session.getMessageTimestamp(rowId));
        uploader.setGroupId(groupId);
        uploader.setGroupName(MessagesActivity.groupName);
        uploader.executeUpload(new Void[0]);
    }
}
