/*
 * Stores settings in the private SharedPreferences file "settings", keyed by each ChangeDeltaKey's
 * enum name. Every call first reaches the file through Session.getContext(), so Session.init must
 * already have run.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the settings. An int that was never stored falls back to the integer of the
 * same name in res/values, else to 0; the others to 0, false or "".
 */
public class PreferenceReader {
	private static final String PREFERENCES = "settings";

	private static SharedPreferences preferences() {
		// The file is fetched again on every call; before Session.init the context is null and
		// this throws a NullPointerException.
		return Session.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getInt(ChangeDeltaKey key) {
		Context context = Session.getContext();
		// getIdentifier returns 0 when no integer resource has that name, and the default is then
		// 0. If res/values defined an integer named MaxUploadMessageBytes, that value would be
		// returned until setInt stores one.
		int id = context.getResources().getIdentifier(key.name(), "integer", context.getPackageName());
		return preferences().getInt(key.name(), id == 0 ? 0 : Session.getContext().getResources().getInteger(id));
	}

	public static long getLong(ChangeDeltaKey key) {
		return preferences().getLong(key.name(), 0L);
	}

	public static String getString(ChangeDeltaKey key) {
		return preferences().getString(key.name(), "");
	}

	public static boolean getBoolean(ChangeDeltaKey key) {
		return preferences().getBoolean(key.name(), false);
	}

	public static void setBoolean(ChangeDeltaKey key, boolean value) {
		// apply() updates the in-memory copy at once, so a read right after it sees the new value,
		// and writes to disk in the background.
		preferences().edit().putBoolean(key.name(), value).apply();
	}

	public static void setInt(ChangeDeltaKey key, int value) {
		preferences().edit().putInt(key.name(), value).apply();
	}

	public static void setLong(ChangeDeltaKey key, long value) {
		preferences().edit().putLong(key.name(), value).apply();
	}

	public static void setString(ChangeDeltaKey key, String value) {
		preferences().edit().putString(key.name(), value).apply();
	}
}
