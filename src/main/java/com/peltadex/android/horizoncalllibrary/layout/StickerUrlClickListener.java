/*
 * Per-sticker click handler holding the link; a tap starts an ACTION_VIEW intent for it through
 * the adapter's activity, so the system chooses which app opens it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the link named in a sticker's metadata.
 */
class StickerUrlClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String link;

	StickerUrlClickListener(MessageCursorAdapter owner, String link) {
		this.owner = owner;
		this.link = link;
	}

	@Override
	public void onClick(View v) {
		owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
