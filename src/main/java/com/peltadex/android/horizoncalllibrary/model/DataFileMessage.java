package com.peltadex.android.horizoncalllibrary.model;

import java.io.IOException;

/**
 * A voicemail, written to its field's folder, with its length in seconds (0 when not given).
 */
public class DataFileMessage extends ReceivedMessage {
	private int duration;

	public DataFileMessage(String recipient, VoiceMailField voicemail) throws IOException {
		super(recipient, MessageType.VoiceMail);
		save(voicemail.getFolder(), "VM", ".spx", voicemail.getData());
	}

	public DataFileMessage(String recipient, VoiceMailField voicemail, DurationField duration) throws IOException {
		this(recipient, voicemail);
		this.duration = duration.getDuration();
	}

	public int getDuration() {
		return duration;
	}
}
