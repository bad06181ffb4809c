package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Long-click on a message: opens the adapter's context menu with the stored fields and returns
 * true to consume the event.
 */
class CardLongClickListener implements View.OnLongClickListener {
	
	final MessageCursorAdapter owner;
	final int id;
	final String message;
	final boolean isIncoming;
	final byte status;
	final int extendType;
	final String server_url;
	final String href;

	CardLongClickListener(MessageCursorAdapter owner, int id, String message,
            boolean isIncoming, byte status, int extendType, String server_url,
            String href) {
		this.owner = owner;
		this.id = id;
		this.message = message;
		this.isIncoming = isIncoming;
		this.status = status;
		this.extendType = extendType;
		this.server_url = server_url;
		this.href = href;
	}

	@Override
	public boolean onLongClick(View v) {
		owner.showContextMenu(id, message, isIncoming, status, extendType,
				server_url, href);
		return true;
	}
}
