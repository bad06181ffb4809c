package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/** 
 * Calls forwardMessage(), then dismisses the options menu.
 */
class ItemClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String label;
	final int id;
	final String url;
	final int type;

	ItemClickListener(MessageCursorAdapter owner, String label,
            int id, String url, int type) {
		this.owner = owner;
		this.label = label;
		this.id = id;
		this.url = url;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		// Forwarding runs before dismiss, so optionsMenu must still be set when the item is
		// clicked.
		owner.forwardMessage(label, id, url, type);
		owner.optionsMenu.dismiss();
	}
	
}
