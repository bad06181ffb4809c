/*
 * Captures a message's text, type, file location and direction when built, so a later click
 * forwards exactly that message through the owning MessageCursorAdapter.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/** 
 * Calls forwardMessage(), then dismisses the options menu.
 */
class ItemClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String message;
	final int messageType;
	final String fileLocation;
	final int direction;

	ItemClickListener(MessageCursorAdapter owner, String message,
            int messageType, String fileLocation, int direction) {
		this.owner = owner;
		this.message = message;
		this.messageType = messageType;
		this.fileLocation = fileLocation;
		this.direction = direction;
	}

	@Override
	public void onClick(View v) {
		owner.forwardMessage(message, messageType, fileLocation, direction);
		// The menu is dismissed only after forwardMessage returns; if forwarding throws, it stays
		// open.
		owner.optionsMenu.dismiss();
	}
	
}
