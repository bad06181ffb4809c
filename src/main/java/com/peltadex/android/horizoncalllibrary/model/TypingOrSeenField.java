package com.peltadex.android.horizoncalllibrary.model;

/**
 * One byte: 1 while the sender types, 0 when the sender has seen the conversation.
 */
public class TypingOrSeenField {
	private final boolean typing;

	public TypingOrSeenField(byte[] data) {
		this.typing = data.length > 0 && data[0] == 1;
	}

	public boolean isTyping() {
		return typing;
	}
}
