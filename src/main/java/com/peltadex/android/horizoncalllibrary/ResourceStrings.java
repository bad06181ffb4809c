/*
 * Caches nine strings.xml texts in static fields so that code without a Context can show them.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.Context;

/**
 * Texts that code without a Context shows; loaded from strings.xml when the app starts.
 */
public class ResourceStrings {
	public static String voicemailPlaybackError;
	public static String memberAddedFormat;
	public static String textDelivered;
	public static String textSent;
	public static String textFailed;
	public static String textAttachmentNotFound;
	public static String textUnsupportedMessage;
	public static String textSaveContact;
	public static String textInviteToGroup;

	/**
	 * Until this runs every field is null. Session.init calls it whenever the application context
	 * changes, so the texts follow the locale of that moment and are not refreshed on a later
	 * locale change.
	 */
	public static void load(Context context) {
		voicemailPlaybackError = context.getString(R.string.voicemailPlaybackError);
		memberAddedFormat = context.getString(R.string.memberAddedFormat);
		textDelivered = context.getString(R.string.textDelivered);
		textSent = context.getString(R.string.textSent);
		textFailed = context.getString(R.string.textFailed);
		textAttachmentNotFound = context.getString(R.string.textAttachmentNotFound);
		textUnsupportedMessage = context.getString(R.string.textUnsupportedMessage);
		textSaveContact = context.getString(R.string.textSaveContact);
		textInviteToGroup = context.getString(R.string.textInviteToGroup);
	}
}
