/*
 * Click handler made for one message row; it captures the row's id, new flag and type when it is
 * built, so the click uses those values and not whatever the row shows later.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Menu item "mark as read": calls onMessageRead(), then dismisses the options menu.
 */
class OnReadClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final long messageId;
	final boolean isNew;
	final int messageType;

	OnReadClickListener(MessageCursorAdapter owner, long messageId, boolean isNew, int messageType) {
		this.owner = owner;
		this.messageId = messageId;
		this.isNew = isNew;
		this.messageType = messageType;
	}

	@Override
	public void onClick(View v) {
		owner.onMessageRead(messageId, isNew, messageType);
		// optionsMenu is read from the adapter at click time, so it must already be set when the
		// menu is shown.
		owner.optionsMenu.dismiss();
	}
}
