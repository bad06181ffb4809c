package com.peltadex.android.horizoncalllibrary.util.number;

/**
 * Phone numbers in two written forms: with the international prefix as "00" (normalizeNumber) or
 * as "+" (normalizeNumberVariant). Spaces, dashes, dots and brackets are dropped.
 */
public class NumberNormalizer {

	private static String strip(String number) {
		return number.replaceAll("[\\s\\-.()/]", "");
	}

	public static String normalizeNumber(String number) {
		String n = strip(number);
		if (n.startsWith("+")) {
			n = "00" + n.substring(1);
		}
		return n;
	}

	public static String normalizeNumberVariant(String number) {
		String n = strip(number);
		if (n.startsWith("00")) {
			n = "+" + n.substring(2);
		}
		return n;
	}
}
