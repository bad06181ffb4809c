/*
 * Message record behind the StoredMessage interface that normalises phone-number senders as they
 * come in. The thirteen-argument constructor is the only one that validates the number; the
 * twelve-argument one copies date into date2, and the no-arg and Future constructors build blank
 * placeholders with empty strings and zero ids. Fields are set only in constructors here. equals
 * and hashCode cover every field, including future, so two messages match only when all stored
 * values agree.
 */
package com.peltadex.android.horizoncalllibrary.db;

import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;

import java.util.concurrent.Future;

public class DbMessage implements StoredMessage {
	/**
	 * The three sentinels hold identical blank values, so equals treats them as the same message
	 * and their hash codes match; tell them apart with == instead.
	 */
	public static final StoredMessage EMPTY = new DbMessage();
	public static final StoredMessage EMPTY_OTHER = new DbMessage();
	public static final StoredMessage EMPTY_LAST = new DbMessage();
	protected final String number;
	protected final int direction;
	protected final String message;
	protected final byte type;
	protected final String date;
	protected final String date2;
	protected final int status;
	protected final boolean isNew;
	protected final String reference;
	protected final String reference2;
	protected final long messageId;
	protected final long headerId;
	/**
	 * Only the Future constructor sets this; every other constructor leaves it null, and it still
	 * takes part in equals and hashCode.
	 */
	protected Future future;
	private final boolean carbonCopy;

	public DbMessage(){
		this.number = "" ;
		this.direction = 0;
		this.message = "" ;
		this.type = 0;
		this.date = "";
		this.date2 = "";
		this.status = 0;
		this.isNew = false;
		this.reference = "";
		this.reference2 = "";
		this.messageId = 0;
		this.headerId = 0;
		carbonCopy = false;
	}

	public DbMessage(String number, int direction, String message, byte type, String date, int status, boolean isNew, String reference, String reference2, long messageId, final long headerId, final boolean isCarbonCopy) {
		// Passes date twice, so a message built here returns the same string from getDate and
		// getDate2.
		this(number, direction, message, type, date, date, status, isNew, reference, reference2, messageId, headerId, isCarbonCopy);
	}

	public DbMessage(String number, int direction, String message, byte type, String date, String date2, int status, boolean isNew, String reference, String reference2, long messageId, final long headerId, final boolean isCarbonCopy) {
		// A null number is rejected before normalisation; every other argument, including message
		// and both dates, may be null and is stored as given.
		if(number==null) {
			throw new IllegalArgumentException("Message Number cannot be null");
		}else if(ViewContactActivity.isPhoneNumber(number)){
			// The number is normalised differently depending on the message direction
			switch (direction){
				// Directions 0 and 2 use normalizeNumber, and 1 and 3 use normalizeNumberVariant;
				// any other direction keeps the number unchanged, as does a number that
				// isPhoneNumber rejects.
				case 0:
				case 2:
					number = NumberNormalizer.normalizeNumber(number);
					break;
				case 1:
				case 3:
					number = NumberNormalizer.normalizeNumberVariant(number);
					break;
			}
		}
		this.number = number;
		this.direction = direction;
		this.message = message;
		this.type = type;
		this.date = date;
		this.date2 = date2;
		this.status = status;
		this.isNew = isNew;
		this.reference = reference;
		this.reference2 = reference2;
		this.messageId = messageId;
		this.headerId = headerId;
		this.carbonCopy = isCarbonCopy;
	}

	/**
	 * Placeholder whose data fields are blank as in the no-arg constructor and which keeps only
	 * the Future, so two such placeholders differ only by their futures.
	 */
	public DbMessage(Future future){
		this.future = future;
		this.number = "" ;
		this.direction = 0;
		this.message = "" ;
		this.type = 0;
		this.date = "";
		this.date2 = "";
		this.status = 0;
		this.isNew = false;
		this.reference = "";
		this.reference2 = "";
		this.messageId = 0;
		this.headerId = 0;
		carbonCopy = false;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public int getDirection() {
		return direction;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public byte getType() {
		return type;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass rather than instanceof means a DbPrefixedMessage never equals a DbMessage
		// holding the same values, which keeps equals symmetric across the two classes.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DbMessage other = (DbMessage) obj;
		// String fields use a null-safe check, so null matches null but never an empty string.
		if (date == null) {
			if (other.date != null) {
				return false;
			}
		} else if (!date.equals(other.date)) {
			return false;
		}
		if (date2 == null) {
			if (other.date2 != null) {
				return false;
			}
		} else if (!date2.equals(other.date2)) {
			return false;
		}
		if (direction != other.direction) {
			return false;
		}
		if (future == null) {
			if (other.future != null) {
				return false;
			}
		} else if (!future.equals(other.future)) {
			return false;
		}
		if (headerId != other.headerId) {
			return false;
		}
		if (carbonCopy != other.carbonCopy) {
			return false;
		}
		if (isNew != other.isNew) {
			return false;
		}
		if (message == null) {
			if (other.message != null) {
				return false;
			}
		} else if (!message.equals(other.message)) {
			return false;
		}
		if (messageId != other.messageId) {
			return false;
		}
		if (number == null) {
			if (other.number != null) {
				return false;
			}
		} else if (!number.equals(other.number)) {
			return false;
		}
		if (reference == null) {
			if (other.reference != null) {
				return false;
			}
		} else if (!reference.equals(other.reference)) {
			return false;
		}
		if (reference2 == null) {
			if (other.reference2 != null) {
				return false;
			}
		} else if (!reference2.equals(other.reference2)) {
			return false;
		}
		if (status != other.status) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}

	@Override
	public String getDate2() {
		return date2;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public boolean isNew() {
		return isNew;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((date2 == null) ? 0 : date2.hashCode());
		result = prime * result + direction;
		result = prime * result + ((future == null) ? 0 : future.hashCode());
		// Folds the 64-bit id into an int the same way Long.hashCode does: the high 32 bits are
		// XORed onto the low 32 before the cast.
		result = prime * result + (int) (headerId ^ (headerId >>> 32));
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false, the same
		// constants used for isNew below.
		result = prime * result + (carbonCopy ? 1231 : 1237);
		result = prime * result + (isNew ? 1231 : 1237);
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + (int) (messageId ^ (messageId >>> 32));
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		result = prime * result
				+ ((reference == null) ? 0 : reference.hashCode());
		result = prime * result
				+ ((reference2 == null) ? 0 : reference2.hashCode());
		result = prime * result + status;
		result = prime * result + type;
		return result;
	}

	@Override
	public String getReference() {
		return this.reference;
	}

	@Override
	public String getReference2() {
		return this.reference2;
	}

	/**
	 * Returns the same string as getMessage; DbPrefixedMessage overrides it and also returns the
	 * message field.
	 */
	public String getBody() {
		return message;
	}

	@Override
	public long getMessageId() {
		return messageId;
	}

	@Override
	public long getHeaderId() {
		return headerId;
	}

	@Override
	public Future getFuture() {
		return future;
	}

	@Override
	public boolean isCarbonCopy() {
		return carbonCopy;
	}

	@Override
	public String toString() {
		// Includes the number and message text verbatim, so any log of this string carries the
		// full content.
		return "DbMessage [number=" + number + ", direction=" + direction
				+ ", message=" + message + ", type=" + type + ", date=" + date
				+ ", date2=" + date2 + ", status=" + status + ", isNew="
				+ isNew + ", reference=" + reference + ", reference2="
				+ reference2 + ", messageId=" + messageId + ", headerId="
				+ headerId + ", isCarbonCopy="
				+ carbonCopy + ", futureMessage=" + future + "]";
	}

}
