package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Long-click on an advert's text or banner: opens the adapter's context menu. Adverts have no
 * sender column, so reference2 is empty. Returns true to consume the event.
 */
class AdvertLongClickListener implements View.OnLongClickListener {
	final MessageCursorAdapter owner;
	final int messageId;
	final String message;
	final boolean isNew;
	final byte messageType;
	final int direction;
	final String fileLocation;

	AdvertLongClickListener(MessageCursorAdapter owner, int messageId, String message, boolean isNew,
			byte messageType, int direction, String fileLocation) {
		this.owner = owner;
		this.messageId = messageId;
		this.message = message;
		this.isNew = isNew;
		this.messageType = messageType;
		this.direction = direction;
		this.fileLocation = fileLocation;
	}

	@Override
	public boolean onLongClick(View v) {
		owner.showContextMenu(messageId, message, isNew, messageType, direction, "", fileLocation);
		return true;
	}
}
