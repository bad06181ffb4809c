package com.peltadex.android.horizoncalllibrary.layout;

import android.util.Patterns;

import com.peltadex.android.horizoncalllibrary.db.DbPrefixedMessage;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;

/**
 * Checks of numbers and addresses.
 */
public class ViewContactActivity {

	/**
	 * Digits with an optional leading "+", allowing spaces, dashes, dots and brackets between them.
	 */
	public static boolean isPhoneNumber(String number) {
		return number != null && NumberNormalizer.normalizeNumber(number).matches("\\d+");
	}

	/**
	 * Plain digits only, as a user ext or a stored number: "00441234" passes, "+441234" does not.
	 */
	public static boolean isValidNumber(String number) {
		return number != null && number.matches("\\d{1,18}");
	}

	public static boolean isEmailAddress(String text) {
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/**
	 * A number in the app's own range, such as "00999…".
	 */
	public static boolean isAppNumber(String number) {
		return isPhoneNumber(number) && DbPrefixedMessage.hasLocalPrefix(NumberNormalizer.normalizeNumber(number));
	}
}
