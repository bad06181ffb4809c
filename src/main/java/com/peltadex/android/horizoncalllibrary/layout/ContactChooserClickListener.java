package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Menu item "save contact": lets the user add the sender's number to a new or an existing
 * contact, then dismisses the options menu.
 */
class ContactChooserClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String number;

	ContactChooserClickListener(MessageCursorAdapter owner, String number) {
		this.owner = owner;
		this.number = number;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		owner.activity.startActivity(intent);
		owner.optionsMenu.dismiss();
	}
}
