package com.peltadex.android.horizoncalllibrary;

public class MessageUtils {

	/**
	 * Null-safe string tests shared across the app, plus checks for digit strings and plain file
	 * names.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean isBlank(String s) {
		// isBlank trims first, so "  " is blank even though isEmpty calls it non-empty; hasText
		// and hasValue are both the negation of isBlank.
		return s == null || s.trim().length() == 0;
	}

	public static boolean hasText(String s) {
		return !isBlank(s);
	}

	public static boolean hasValue(String s) {
		return !isBlank(s);
	}

	public static boolean isNumber(String s) {
		// Passes an optional single sign followed by one or more digits: "-42" and "+7" pass,
		// while "" and "4.2" fail; no length limit applies.
		return s != null && s.matches("[+-]?\\d+");
	}

	/**
	 * A plain file name: no folders, not "." or "..", no characters that file systems refuse.
	 */
	public static boolean isValidFileName(String name) {
		// The range \x00-\x1f also rejects tab and newline, so "a\tb" fails, as do "dir/x" and
		// "C:x".
		return hasText(name) && !name.equals(".") && !name.equals("..") && !name.matches(".*[/\\\\:*?\"<>|\\x00-\\x1f].*");
	}
}
