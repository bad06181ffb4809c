package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens a row's file (picture, video or attachment) in the app that views its type.
 */
class AttachmentClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String filePath;

	AttachmentClickListener(MessageCursorAdapter owner, String filePath) {
		this.owner = owner;
		this.filePath = filePath;
	}

	@Override
	public void onClick(View v) {
		owner.openFile(filePath);
	}
}
