package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

/**
 * Opens a message for the channel, its name prefixed with the local or hash prefix.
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

        // Prefix 0 uses the local prefix and 1 the hash prefix. Any other value leaves the channel
        // name unprefixed.
        if (prefix == 0) {
            preText = StoragePaths.getLocalPrefix();
        }
        else
            if (prefix == 1) {
            preText = StoragePaths.getHashPrefix();
            }

        String name = Session.getChannelName(channel);

        name = preText + name;

        MessagesActivity.openPrefixedMessage(owner.activity, channel, prefix, isGroup, id, name);

    }

}
