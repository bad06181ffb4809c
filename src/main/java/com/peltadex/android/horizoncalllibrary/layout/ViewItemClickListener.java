/*
 * Captures a message's details when built, so a click on its view triggers
 * MessageCursorAdapter.handleMessageClick with those fixed values.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 *  Passes the clicked view itself to the adapter's click handler.
 */
class ViewItemClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final int id;
	final String reference;
	final String message;
	final byte type;
	final int status;
	final int direction;
	final boolean isNew;
	final String fileLocation;

	ViewItemClickListener(MessageCursorAdapter owner, int id, String reference, String message,
            byte type, int status, int direction, boolean isNew, String fileLocation) {
		this.owner = owner;
		this.id = id;
		this.reference = reference;
		this.message = message;
		this.type = type;
		this.status = status;
		this.direction = direction;
		this.isNew = isNew;
		this.fileLocation = fileLocation;
	}

	@Override
	public void onClick(View v) {

		// The clicked view is passed as it is, with no walk up the hierarchy, so the adapter works
		// on the tapped view directly.
		owner.handleMessageClick(v, id, reference, message, type, status,
				direction, isNew, fileLocation);

	}
}
