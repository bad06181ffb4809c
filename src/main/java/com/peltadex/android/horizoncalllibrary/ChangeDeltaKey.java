package com.peltadex.android.horizoncalllibrary;

/**
 * Keys of the settings kept in SharedPreferences.
 */
public enum ChangeDeltaKey {
	DeviceID,
	UserExt,
	UserPIN,
	TerminalID,
	TerminalPin1,
	TerminalPin2,
	TerminalPin3,
	FriendlyName,
	MaxUploadMessageBytes,
	SendReceivedDelta,
	HasSeenWelcomeScreen
}
