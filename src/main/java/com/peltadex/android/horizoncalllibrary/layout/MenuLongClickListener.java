package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Shows the adapter's context menu for one message and returns true, consuming the long click.
 */
class MenuLongClickListener implements View.OnLongClickListener {
    final MessageCursorAdapter owner;
    final int id;
    final String message;
    final boolean isIncoming;
    final byte status;
    final int extendType;
    final String server_url;
    final String href;

    MenuLongClickListener(MessageCursorAdapter owner, int id, String message, boolean isIncoming,
            byte status, int extendType, String server_url, String href) {
        this.owner = owner;
        this.id = id;
        this.message = message;
        this.isIncoming = isIncoming;
        this.status = status;
        this.extendType = extendType;
        this.server_url = server_url;
        this.href = href;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.showContextMenu(id, message, isIncoming, status, extendType, server_url, href);
        return true;
    }
}
