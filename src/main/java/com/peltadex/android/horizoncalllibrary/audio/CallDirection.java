/*
 * INBOUND selects AudioFileInfo's received-voicemail folder; OUTBOUND selects the sent one.
 */
package com.peltadex.android.horizoncalllibrary.audio;

public enum CallDirection {
	INBOUND,
	OUTBOUND
}
