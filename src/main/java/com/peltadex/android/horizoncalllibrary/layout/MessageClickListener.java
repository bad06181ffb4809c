package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click on a message bubble or an advert: hands the row's values to the adapter's voicemail handler, which
 * plays a voicemail or resends a failed outbound one.
 */
class MessageClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final int messageId;
	final String reference;
	final byte messageType;
	final int status;
	final int direction;
	final boolean isNew;

	MessageClickListener(MessageCursorAdapter owner, int messageId, String reference, byte messageType,
			int status, int direction, boolean isNew) {
		this.owner = owner;
		this.messageId = messageId;
		this.reference = reference;
		this.messageType = messageType;
		this.status = status;
		this.direction = direction;
		this.isNew = isNew;
	}

	@Override
	public void onClick(View v) {
		owner.handleVoiceMailClick(v, messageId, reference, messageType, status, direction, isNew);
	}
}
