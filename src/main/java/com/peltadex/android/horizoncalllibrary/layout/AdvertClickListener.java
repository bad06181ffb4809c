package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click on an advert's text or banner: plays the advert's voicemail through the adapter's
 * voicemail handler, passing the advert row's view.
 */
class AdvertClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final View row;
	final int messageId;
	final String reference;
	final byte messageType;
	final int status;
	final int direction;
	final boolean wasRead;

	AdvertClickListener(MessageCursorAdapter owner, View row, int messageId, String reference,
			byte messageType, int status, int direction, boolean wasRead) {
		this.owner = owner;
		this.row = row;
		this.messageId = messageId;
		this.reference = reference;
		this.messageType = messageType;
		this.status = status;
		this.direction = direction;
		this.wasRead = wasRead;
	}

	@Override
	public void onClick(View v) {
		owner.handleVoiceMailClick(row, messageId, reference, messageType, status, direction, wasRead);
	}
}
