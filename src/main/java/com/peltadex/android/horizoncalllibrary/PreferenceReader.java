package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Reads and writes the settings. A setting that was never stored falls back to the default of the
 * same name in res/values, else to zero, false or "".
 */
public class PreferenceReader {
	private static final String PREFERENCES = "settings";

	private static SharedPreferences preferences() {
		return Session.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static int defaultId(ChangeDeltaKey key, String type) {
		Context context = Session.getContext();
		return context.getResources().getIdentifier(key.name(), type, context.getPackageName());
	}

	public static int getInt(ChangeDeltaKey key) {
		int id = defaultId(key, "integer");
		return preferences().getInt(key.name(), id == 0 ? 0 : Session.getContext().getResources().getInteger(id));
	}

	public static long getLong(ChangeDeltaKey key) {
		return preferences().getLong(key.name(), 0L);
	}

	public static String getString(ChangeDeltaKey key) {
		return preferences().getString(key.name(), "");
	}

	public static boolean getBoolean(ChangeDeltaKey key) {
		int id = defaultId(key, "bool");
		return preferences().getBoolean(key.name(), id != 0 && Session.getContext().getResources().getBoolean(id));
	}

	public static void setBoolean(ChangeDeltaKey key, boolean value) {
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
