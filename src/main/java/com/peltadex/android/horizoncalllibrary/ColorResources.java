/*
 * Holds four R.color identifiers under their resource names, so callers can reach them here.
 */
package com.peltadex.android.horizoncalllibrary;

public final class ColorResources {
	public static final int Black = R.color.Black;
	public static final int TabConversations = R.color.TabConversations;
	public static final int White = R.color.White;
	public static final int DeliveryFailed = R.color.DeliveryFailed;
}
