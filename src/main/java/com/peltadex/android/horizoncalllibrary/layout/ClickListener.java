package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click on a row's info line: puts the message text on the clipboard.
 */
class ClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String message;

	ClickListener(MessageCursorAdapter owner, int messageId, boolean isNew, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		owner.copyToClipboard(message);
	}
}
