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

    final int prefix;
    final int channel;
    final boolean isGroup;
    final int id;

    PrefixedSendClickListener(MessageCursorAdapter owner, int prefix, int channel, boolean isGroup,
            int id) {
        this.owner = owner;
        this.prefix = prefix;
        this.channel = channel;
        this.isGroup = isGroup;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the activity is busy.
        if (MessagesActivity.isBusy()) return;

        String preText = "";

        // Prefix 0 (inbound) uses the received voicemail folder and 1 the sent one. Any other value
        // leaves the file name unprefixed.
        if (prefix == 0) {
            preText = StoragePaths.getReceivedVoiceMailPath();
        }
        else
            if (prefix == 1) {
            preText = StoragePaths.getSentVoiceMailPath();
            }

        String name = Session.getMessageFileName(channel);

        name = preText + name;

        MessagesActivity.playVoiceMail(owner.activity, channel, prefix, isGroup, id, name);

    }

}
