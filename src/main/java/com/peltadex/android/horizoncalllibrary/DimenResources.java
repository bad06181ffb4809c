/*
 * Exposes the menu button height and width dimension ids.
 */
package com.peltadex.android.horizoncalllibrary;

public final class DimenResources {
	public static final int MenuButtonHeight = R.dimen.MenuButtonHeight;
	public static final int MenuButtonWidth = R.dimen.MenuButtonWidth;
}
