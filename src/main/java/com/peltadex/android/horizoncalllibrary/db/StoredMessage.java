/*
 * Read-only contract for a stored message: number, direction, body, two dates, status, references,
 * ids, a pending Future and a carbon-copy flag.
 */
package com.peltadex.android.horizoncalllibrary.db;

import java.util.concurrent.Future;

public interface StoredMessage {

	String getNumber();

	int getDirection();

	String getMessage();

	byte getType();

	String getDate();

	String getDate2();

	int getStatus();

	boolean isNew();

	String getReference();

	String getReference2();

	long getMessageId();

	long getHeaderId();

	Future getFuture();

	boolean isCarbonCopy();

}
