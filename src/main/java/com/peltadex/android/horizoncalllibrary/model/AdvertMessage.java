package com.peltadex.android.horizoncalllibrary.model;

import java.io.IOException;

/**
 * An advert: its record, text and length, with its logo and either a large picture or a
 * voicemail, which is written to the voicemail's folder.
 */
public class AdvertMessage extends ReceivedMessage {
	protected final AdvertField advert;
	protected final int duration;
	protected final String logoPath;
	protected String largePath = "";

	public AdvertMessage(AdvertField advert, String recipient, TextField body, DurationField duration, String logoPath, String largePath) {
		super(recipient, MessageType.Advert);
		this.advert = advert;
		this.text = body.toString();
		this.duration = duration.getDuration();
		this.logoPath = logoPath;
		this.largePath = largePath;
	}

	public AdvertMessage(AdvertField advert, String recipient, TextField body, VoiceMailField voicemail, DurationField duration, String logoPath) throws IOException {
		super(recipient, MessageType.Advert);
		this.advert = advert;
		this.text = body.toString();
		this.duration = duration.getDuration();
		this.logoPath = logoPath;
		save(voicemail.getFolder(), "ADVERT", ".spx", voicemail.getData());
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getLargePath() {
		return largePath;
	}
}
