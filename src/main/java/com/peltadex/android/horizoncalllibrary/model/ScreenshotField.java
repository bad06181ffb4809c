package com.peltadex.android.horizoncalllibrary.model;

/**
 * Tells that the sender took a screenshot of the conversation; one byte, 0.
 */
public class ScreenshotField {
	public ScreenshotField(byte[] data) {
	}
}
