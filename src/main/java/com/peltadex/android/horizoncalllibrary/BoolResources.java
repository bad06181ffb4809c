/*
 * Exposes the boolean resource id Preference_Uses_WebView_Compatibility under this class.
 */
package com.peltadex.android.horizoncalllibrary;

public final class BoolResources {
	public static final int Preference_Uses_WebView_Compatibility = R.bool.Preference_Uses_WebView_Compatibility;
}
