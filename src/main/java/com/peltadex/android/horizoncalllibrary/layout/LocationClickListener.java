package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a location row in a map app. The location is stored as "lat;lon;zoom" and the message
 * text is its label.
 */
class LocationClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final String location;
	final String label;

	LocationClickListener(MessageCursorAdapter owner, String location, String label) {
		this.owner = owner;
		this.location = location;
		this.label = label;
	}

	@Override
	public void onClick(View v) {
		String[] coords = location.split(";");
		String latLon = coords[0] + "," + coords[1];
		Uri uri = Uri.parse("geo:" + latLon + "?z=" + coords[2] + "&q=" + latLon + "(" + Uri.encode(label) + ")");
		owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
