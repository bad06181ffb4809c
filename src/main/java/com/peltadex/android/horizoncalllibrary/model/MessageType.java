package com.peltadex.android.horizoncalllibrary.model;

/**
 * Type codes of the parts of a data message, as they travel in the payload and are stored with a
 * message.
 */
public enum MessageType {
	Text(1),
	Sms(2),
	EmailTo(3),
	EmailFrom(4),
	EmailSubject(5),
	From(6),
	Sticker(7),
	Advert(8),
	VoiceMail(9),
	VoiceMailGreeting(10),
	Duration(11),
	Png(12),
	Jpeg(13),
	Mp3(14),
	Mp4(15),
	Binary(16),
	FileName(17),
	MetaData(18),
	MetaDataRequest(19),
	ProgressMedia(20),
	NewJoiner(21),
	TypingOrSeen(22),
	Screenshot(23),
	RecallMessage(24),
	CreditTransfer(25),
	CreditUpdate(26),
	GpsCoords(27),
	GroupDetails(28),
	GroupManagement(29),
	CallerId(30),
	Receipt(31),
	CarbonCopy(32);

	private final byte code;

	MessageType(int code) {
		this.code = (byte) code;
	}

	public byte getCode() {
		return code;
	}

	public byte getValue() {
		return code;
	}

	public byte toByte() {
		return code;
	}
}
