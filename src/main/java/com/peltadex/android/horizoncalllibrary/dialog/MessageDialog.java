package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with a title and an OK button.
 */
public class MessageDialog {
	private final AlertDialog.Builder builder;

	public MessageDialog(Activity activity, String title, String message) {
		builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
	}

	public void show() {
		builder.show();
	}
}
