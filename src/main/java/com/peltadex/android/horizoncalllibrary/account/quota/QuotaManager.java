package com.peltadex.android.horizoncalllibrary.account.quota;

import com.peltadex.android.horizoncalllibrary.model.MessageType;

import java.util.Locale;

/**
 * The account's credit and what it allows. The balance is kept in hundredths: setBalance(1250)
 * gives getBalance() 12.5 and getFormattedBalance() "12.50". Pictures, videos and files need a
 * balance above zero.
 */
public class QuotaManager {
	public static final QuotaManager quota = new QuotaManager();
	private static float balance = 0F;
	private static float taxRate = 0F;

	public static float getBalance() {
		return balance / 100F;
	}

	public static void setBalance(float hundredths) {
		balance = hundredths;
	}

	public static String getFormattedBalance() {
		return String.format(Locale.US, "%.2f", getBalance());
	}

	public static float getTaxRate() {
		return taxRate;
	}

	public static boolean isSupported(byte type) {
		for (MessageType t : MessageType.values()) {
			if (t.getCode() == type) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasQuotaFor(byte type) {
		if (!isSupported(type)) {
			return false;
		}
		if (type == MessageType.Jpeg.getCode() || type == MessageType.Png.getCode()
				|| type == MessageType.Mp4.getCode() || type == MessageType.Binary.getCode()) {
			return balance > 0;
		}
		return true;
	}
}
