/*
 * Holds the R.drawable identifiers of the avatars and the delete, play, recording, send and
 * app-user icons, each under its resource name.
 */
package com.peltadex.android.horizoncalllibrary;

public final class DrawableResources {
	public static final int customer_service_avatar = R.drawable.customer_service_avatar;
	public static final int default_avatar = R.drawable.default_avatar;
	public static final int delete = R.drawable.delete;
	public static final int icon_app_user = R.drawable.icon_app_user;
	public static final int play = R.drawable.play;
	public static final int recording = R.drawable.recording;
	public static final int send = R.drawable.send;
}
