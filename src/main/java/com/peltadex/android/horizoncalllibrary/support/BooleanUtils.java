package com.peltadex.android.horizoncalllibrary.support;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Conversions shared by the message parts and the stored records. Numbers are little-endian.
 */
public class BooleanUtils {

	public static boolean toBoolean(int value) {
		return value != 0;
	}

	public static byte[] intToBytes(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	public static byte[] longToBytes(long value) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
	}

	/**
	 * The user's own extension, in the same layout as any other extension.
	 */
	public static byte[] ownExtToBytes(long ownExt) {
		return longToBytes(ownExt);
	}

	/**
	 * The stored date form, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String formatDate(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
