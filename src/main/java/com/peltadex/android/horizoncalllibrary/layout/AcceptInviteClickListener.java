/*
 * Holds the adapter and the invite row's message id, and on a click hands that id to the adapter's
 * inviteToGroup.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Accepts the group invitation of an invite row.
 */
class AcceptInviteClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final long messageId;

	AcceptInviteClickListener(MessageCursorAdapter owner, long messageId) {
		this.owner = owner;
		this.messageId = messageId;
	}

	@Override
	public void onClick(View v) {
		owner.inviteToGroup(messageId);
	}
}
