/*
 * Per-row click handler that keeps only the invite message's id and hands it to the adapter's
 * rejectGroupInvite on a tap.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Declines the group invitation of an invite row.
 */
class RejectInviteClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final long messageId;

	RejectInviteClickListener(MessageCursorAdapter owner, long messageId) {
		this.owner = owner;
		this.messageId = messageId;
	}

	@Override
	public void onClick(View v) {
		owner.rejectGroupInvite(messageId);
	}
}
