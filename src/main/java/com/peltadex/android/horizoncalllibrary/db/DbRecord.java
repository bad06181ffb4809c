/*
 * Row snapshot holding ids, a kind, a name, a label and a raw date string. Its status is also
 * copied into originalStatus at construction. getFormattedDate turns the raw text into display
 * form.
 */
package com.peltadex.android.horizoncalllibrary.db;

import com.peltadex.android.horizoncalllibrary.support.BooleanUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DbRecord {
	protected long rowId;
	protected long threadId;
	protected int kind;
	protected long createdMillis;
	protected String name;
	protected String dateText;
	protected String label;
	protected int status;
	protected int originalStatus;

	public DbRecord(long rowId, long threadId, int kind, int status, String name, String dateText, String label) {
		this.rowId = rowId;
		this.threadId = threadId;
		this.kind = kind;
		this.status = status;
		this.originalStatus = status;
		// Time this object was built, not the record's own date; dateText is parsed separately by
		// getFormattedDate.
		this.createdMillis = Calendar.getInstance().getTimeInMillis();
		this.name = name;
		this.dateText = dateText;
		this.label = label;
	}

	public long getRowId() {
		return rowId;
	}

	public long getThreadId() {
		return threadId;
	}

	public int getKind() {
		return kind;
	}

	public int getStatus() {
		return status;
	}

	public int getOriginalStatus() {
		return originalStatus;
	}

	public long getCreatedMillis() {
		return createdMillis;
	}

	public String getName () {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getFormattedDate() {
		Calendar myCal = Calendar.getInstance();
		// The time part uses hyphens rather than colons, so dateText must follow yyyy-MM-dd
		// HH-mm-ss. A fresh formatter each call means no instance is shared between threads, which
		// SimpleDateFormat does not support.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
		try {
			Date myDate = dateFormat.parse(this.dateText);
			myCal.setTime(myDate);
		} catch (ParseException e) {
			// Unparseable text yields the literal "Bad Date" instead of an exception, so callers
			// always receive a string.
			return "Bad Date";
		}
		return BooleanUtils.formatDate(myCal);
	}
}
