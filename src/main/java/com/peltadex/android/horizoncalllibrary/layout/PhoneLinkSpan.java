package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A phone number found in a message's text: a tap opens the dialler with it.
 */
class PhoneLinkSpan extends ClickableSpan {
	final MessageCursorAdapter owner;
	final String number;

	PhoneLinkSpan(MessageCursorAdapter owner, String number) {
		this.owner = owner;
		this.number = number;
	}

	@Override
	public void onClick(View widget) {
		owner.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
	}
}
