package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Menu item "copy": puts the message on the clipboard, then dismisses the options menu.
 */
class CopyClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String message;

	CopyClickListener(MessageCursorAdapter owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		owner.copyToClipboard(message);
		owner.optionsMenu.dismiss();
	}
}
