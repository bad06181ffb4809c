package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 *  Passes the clicked view itself to the adapter's click handler.
 */
class ViewItemClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final int position;
	final String text;
	final String label;
	final byte type;
	final int count;
	final int offset;
	final boolean newConversation;
	final String name;

	ViewItemClickListener(MessageCursorAdapter owner, int position, String text, String label,
            byte type, int count, int offset, boolean newConversation, String name) {
		this.owner = owner;
		this.position = position;
		this.text = text;
		this.label = label;
		this.type = type;
		this.count = count;
		this.offset = offset;
		this.newConversation = newConversation;
		this.name = name;
	}

	@Override
	public void onClick(View v) {

		// Same arguments as ViewClickListener, but the clicked view itself is passed, not its
		// grandparent.
		owner.handleMessageClick(v, position, text, label, type, count,
				offset, newConversation, name);

	}
}
