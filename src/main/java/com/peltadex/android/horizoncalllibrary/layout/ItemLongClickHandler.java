/*
 * Stores one message's id, text, new flag, type, direction and two references. On a long press it
 * passes them in that order to MessageCursorAdapter.showContextMenu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ItemLongClickHandler implements View.OnLongClickListener {

    final MessageCursorAdapter owner;
    final int id;
    final String message;
    final boolean isNew;
    final byte messageType;
    final int direction;
    final String reference2;
    final String reference;

    ItemLongClickHandler(MessageCursorAdapter owner, int id, String message, boolean isNew,
            byte messageType, int direction, String reference2, String reference) {
        this.owner = owner;
        this.id = id;
        this.message = message;
        this.isNew = isNew;
        this.messageType = messageType;
        this.direction = direction;
        this.reference2 = reference2;
        this.reference = reference;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.showContextMenu(id, message, isNew, messageType, direction, reference2, reference);
        // True reports the long press as handled, so no further long-press handling follows on
        // this view.
        return true;
    }

}
