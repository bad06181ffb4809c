/*
 * Message variant that adds prefix constants and a check for numbers with a local prefix. Every
 * constructor forwards to the thirteen-argument DbMessage constructor, so the same null check and
 * direction-based normalisation apply.
 */
package com.peltadex.android.horizoncalllibrary.db;

public class DbPrefixedMessage extends DbMessage {
	public static String PREFIX_OPEN = "<";
	public static String PREFIX_CLOSE = ">";

	protected static String LOCAL_PREFIX = "999";
	protected static String PLUS_PREFIX = "+999";
	public static String DOUBLE_ZERO_PREFIX = "00999";
	protected static String HASH_PREFIX = "#999";

	public DbPrefixedMessage(String number, int direction, String message, byte type, String date, int status, boolean isNew, String reference, String reference2, long messageId, final long headerId, final boolean isCarbonCopy) {
		super(number, direction, message, type, date, date, status, isNew, reference, reference2, messageId, headerId, isCarbonCopy);
	}

	public DbPrefixedMessage(String number, int direction, String message, byte type, String date, String date2, int status, boolean isNew, String reference, String reference2, long messageId, final long headerId, final boolean isCarbonCopy) {
		super(number, direction, message, type, date, date2, status, isNew, reference, reference2, messageId, headerId, isCarbonCopy);
	}

	/**
	 * Fixes direction at 0 and stores index as decimal text in reference2, so an index of 42
	 * becomes "42"; date fills both date fields.
	 */
	public DbPrefixedMessage(String number, long index, String message, byte type, String date, int status, boolean isNew, String reference, long messageId, final long headerId, final boolean isCarbonCopy) {
		super(number, 0, message, type, date , date, status, isNew, reference, String.valueOf(index), messageId, headerId, isCarbonCopy);
	}

	/**
	 * True only for numbers beginning with LOCAL_PREFIX or DOUBLE_ZERO_PREFIX; numbers starting
	 * "+999" or "#999" return false, and a null number throws NullPointerException.
	 */
	public static boolean hasLocalPrefix(String number) {
		return number.startsWith(LOCAL_PREFIX) || number.startsWith(DOUBLE_ZERO_PREFIX);
	}

	@Override
	public String getBody() {
		return message;
	}
}
