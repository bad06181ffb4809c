package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

/**
 * Plays a row's voicemail: the message's file name, prefixed with the received or sent voicemail
 * folder.
 */
class PrefixedSendClickListener implements View.OnClickListener {

    final MessageCursorAdapter owner;

    final int direction;
    final int messageId;
    final boolean isNew;
    final int status;

    PrefixedSendClickListener(MessageCursorAdapter owner, int direction, int messageId, boolean isNew,
            int status) {
        this.owner = owner;
        this.direction = direction;
        this.messageId = messageId;
        this.isNew = isNew;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the activity is busy.
        if (MessagesActivity.isBusy()) return;

        String preText = "";

        // Direction 0 (inbound) uses the received voicemail folder and 1 the sent one. Any other value
        // leaves the file name unprefixed.
        if (direction == 0) {
            preText = StoragePaths.getReceivedVoiceMailPath();
        }
        else
            if (direction == 1) {
            preText = StoragePaths.getSentVoiceMailPath();
            }

        String name = Session.getMessageFileName(messageId);

        name = preText + name;

        MessagesActivity.playVoiceMail(owner.activity, messageId, direction, isNew, status, name);

    }

}
