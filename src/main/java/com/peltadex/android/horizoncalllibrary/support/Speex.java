package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;

/**
 * The Basic credentials of the REST server: the user's extension and PIN.
 */
public class Speex {

	public String getData() {
		return String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserExt));
	}

	public String getInfo() {
		return String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserPIN));
	}
}
