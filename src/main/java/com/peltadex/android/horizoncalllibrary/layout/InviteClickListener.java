package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Menu item "invite to group": calls inviteToGroup(), then dismisses the options menu.
 */
class InviteClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final long messageId;

	InviteClickListener(MessageCursorAdapter owner, long messageId) {
		this.owner = owner;
		this.messageId = messageId;
	}

	@Override
	public void onClick(View v) {
		owner.inviteToGroup(messageId);
		owner.optionsMenu.dismiss();
	}
}
