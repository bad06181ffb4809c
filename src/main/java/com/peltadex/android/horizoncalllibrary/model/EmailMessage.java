package com.peltadex.android.horizoncalllibrary.model;

/**
 * An e-mail passed on by the service: its address, subject and body. It belongs to the
 * conversation of the number it came through (the From part).
 */
public class EmailMessage extends ReceivedMessage {
	protected final String fromAddress;
	protected final String subject;

	public EmailMessage(EmailFromField emailFrom, EmailSubjectField subject, TextField body, FromField from) {
		super(from.toString(), MessageType.EmailFrom);
		this.fromAddress = emailFrom.toString();
		this.subject = subject.toString();
		this.text = body.toString();
	}

	public String getFromAddress() {
		return fromAddress;
	}
}
