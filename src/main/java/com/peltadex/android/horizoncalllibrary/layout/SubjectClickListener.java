/*
 * Click handler for an e-mail row that captures the number, title and body at bind time and passes
 * them, with the tapped view, to the adapter's openEmail.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens an e-mail row in ViewEmailActivity.
 */
class SubjectClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String phoneNumber;
	final String title;
	final String body;

	SubjectClickListener(MessageCursorAdapter owner, String phoneNumber, String title, String body) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;
		this.title = title;
		this.body = body;
	}

	@Override
	public void onClick(View v) {
		owner.openEmail(v, phoneNumber, title, body);
	}
}
