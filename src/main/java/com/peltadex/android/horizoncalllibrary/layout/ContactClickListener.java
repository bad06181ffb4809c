package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Menu item "profile": shows the contact holding the sender's number (or offers to create one),
 * then dismisses the options menu.
 */
class ContactClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final long number;

	ContactClickListener(MessageCursorAdapter owner, long number) {
		this.owner = owner;
		this.number = number;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
				Uri.fromParts("tel", String.valueOf(number), null));
		owner.activity.startActivity(intent);
		owner.optionsMenu.dismiss();
	}
}
