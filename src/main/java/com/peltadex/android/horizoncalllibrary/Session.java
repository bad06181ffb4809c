/*
 * Static facade over the app's shared state. init stores the application context, which every
 * other call here needs, resets the database helper and loads the app name, version and
 * ResourceStrings. Message, advert, conversation and sync-contact rows go through db() to the
 * DatabaseHelper singleton; contacts are read from the Android contacts provider. Before init the
 * context is null, so calls that use it fail. Screen updates go through MessagesActivity and are
 * posted to the main thread.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.messages.GroupAction;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's state, log, database and contacts, behind static calls. init(Context) sets it up for
 * the application of that context; every BaseActivity calls it when created.
 */
public class Session {
	private static final String TAG = "Session";
	private static Context context;
	private static String screenName;
	public static String geName;
	public static String appVersion;

	public static synchronized void init(Context c) {
		// Every activity calls init, so a repeat with the same application context returns at once
		// and keeps the open database.
		if (context == c.getApplicationContext()) {
			return;
		}
		context = c.getApplicationContext();
		// The context is set first because DatabaseHelper.getInstance reads Session.getContext();
		// the next db() call therefore opens the database through the new context.
		DatabaseHelper.reset();
		geName = context.getString(R.string.client_name);
		try {
			// If the package can't be found, the version is left as "" instead of null.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "";
		}
		ResourceStrings.load(context);
	}

	public static Context getContext() {
		return context;
	}

	public static void setScreenName(String name) {
		screenName = name;
	}

	//region log
	public static void logError(String tag, String message, Throwable e) {
		// logError and logException both log at error level with the throwable's stack trace.
		Log.e(tag, message, e);
	}

	public static void logException(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}

	public static void logWarning(String tag, String message) {
		Log.w(tag, message);
	}

	public static void logInfo(String tag, String message) {
		Log.i(tag, message);
	}

	public static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logMessage(String tag, String message) {
		// logMessage logs at verbose level, the lowest Log level.
		Log.v(tag, message);
	}
	//endregion

	//region state
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the user when there is no connection.
	 */
	public static boolean checkConnection(Activity activity) {
		if (isConnected()) {
			return true;
		}
		// On no connection, MainActivity shows the error text on the given activity, and the false
		// result lets the caller stop its action.
		MainActivity.showErrorMessage(activity, activity.getString(R.string.Text_No_Connection));
		return false;
	}

	/**
	 * A session with no registered extension may only send group details.
	 */
	public static boolean isRestricted() {
		// PreferenceReader returns 0 for a UserExt that was never stored, so a new install is
		// restricted until a positive extension is saved.
		return PreferenceReader.getLong(ChangeDeltaKey.UserExt) <= 0;
	}

	public static boolean isInCall() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// MODE_IN_CALL covers telephony calls and MODE_IN_COMMUNICATION covers VoIP-style audio;
		// both count as in a call.
		return am.getMode() == AudioManager.MODE_IN_CALL || am.getMode() == AudioManager.MODE_IN_COMMUNICATION;
	}

	/**
	 * A recipient is remote when it is not one of the synced app users.
	 */
	public static boolean isRemote(String recipient) {
		// The SyncContacts match is on exact text, so "+15550100" and "15550100" are different
		// recipients here.
		return !hasSyncContact(recipient);
	}

	/**
	 * A user's extension is the digits of the user's number; "" when it has none.
	 */
	public static String getUserExt(String number) {
		// For example, "+1 (555) 0100" gives "15550100".
		return stripPhoneNumber(number);
	}
	//endregion

	//region database
	private static SQLiteDatabase db() {
		// Each call asks the singleton for the writable database; after the first open,
		// SQLiteOpenHelper hands back the same open instance.
		return DatabaseHelper.getInstance().getWritableDatabase();
	}

	public static long insertMessage(DbMessage message, String channel, GroupAction action) {
		ContentValues values = new ContentValues();
		values.put("Channel", channel);
		values.put("Number", message.getNumber());
		values.put("Direction", message.getDirection());
		values.put("Message", message.getMessage());
		values.put("Type", message.getType());
		values.put("Date", message.getDate());
		// The message's date2 value goes into the Data2 column.
		values.put("Data2", message.getDate2());
		values.put("Status", message.getStatus());
		values.put("Is_New", message.isNew() ? 1 : 0);
		values.put("Reference", message.getReference());
		values.put("Reference2", message.getReference2());
		values.put("MessageId", message.getMessageId());
		values.put("HeaderId", message.getHeaderId());
		values.put("Is_CarbonCopy", message.isCarbonCopy() ? 1 : 0);
		// The group action is stored as its toString() text, or as SQL NULL when there is none.
		values.put("GroupAction", action == null ? null : action.toString());
		// insert returns the new _id, or -1 when the row can't be written.
		long id = db().insert("Messages", null, values);
		ContentValues conversation = new ContentValues();
		conversation.put("Channel", channel);
		// Channel is UNIQUE and conflicts are ignored, so an existing conversation keeps its
		// UnreadCount. A new one starts at 0.
		db().insertWithOnConflict("Conversations", null, conversation, SQLiteDatabase.CONFLICT_IGNORE);
		return id;
	}

	private static String messageColumn(long id, String column) {
		// Returns null both when no row has the id and when the column is NULL; the finally block
		// closes the cursor in either case.
		Cursor c = db().query("Messages", new String[] { column }, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The time of the message in milliseconds, 0 when it has none.
	 */
	public static long getMessageTimestamp(long id) {
		String date = messageColumn(id, "Date");
		if (date == null) {
			return 0;
		}
		try {
			// The text is read in the default time zone. Text not in exactly this pattern,
			// including an empty Date, falls to the catch and gives 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The name of the file that the message refers to.
	 */
	public static String getMessageFileName(long id) {
		return messageColumn(id, "Reference");
	}

	public static boolean markMessageRead(long id) {
		ContentValues values = new ContentValues();
		values.put("Is_New", 0);
		// The Is_New<>0 condition means only the first call on a new message returns true, so the
		// caller can decrement an unread count exactly once.
		return db().update("Messages", values, "_id=? AND Is_New<>0", new String[] { String.valueOf(id) }) > 0;
	}

	public static void markAdvertRead(long messageId) {
		ContentValues values = new ContentValues();
		values.put("Is_New", 0);
		// Advert rows are found by fMessageID, the id of their message. A missing row changes
		// nothing and is not reported.
		db().update("Adverts", values, "fMessageID=?", new String[] { String.valueOf(messageId) });
	}

	public static void updateUnreadCount(String conversationId, int delta) {
		// The MAX keeps the count from going negative: a count of 2 with delta -5 becomes 0. A
		// channel without a Conversations row is left untouched.
		db().execSQL("UPDATE Conversations SET UnreadCount = MAX(0, UnreadCount + ?) WHERE Channel = ?",
				new Object[] { delta, conversationId });
	}

	/**
	 * An invitation row offers its answer while it is new; once answered it shows the reply sent,
	 * in the open conversation too.
	 */
	public static void updateGroupInvitation(long messageId, boolean pending) {
		ContentValues values = new ContentValues();
		// pending true sets Is_New back to 1, so the row offers its answer again.
		values.put("Is_New", pending ? 1 : 0);
		db().update("Messages", values, "_id=?", new String[] { String.valueOf(messageId) });
		// The open conversation's own channel is passed, so the refresh runs for whichever
		// conversation is on screen.
		refreshConversation(MessagesActivity.channel);
	}

	/**
	 * Shows the conversation's messages again when it is on screen.
	 */
	public static void refreshConversation(String channel) {
		// Only the conversation currently shown is redrawn. The post moves the redraw onto the
		// main thread, because callers may be running on background threads.
		if (channel.equals(MessagesActivity.channel)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MessagesActivity.refreshMessages();
				}
			});
		}
	}

	/**
	 * The text of a file, or null when it can't be read.
	 */
	public static String readFile(String folder, String name) {
		File file = new File(folder, name);
		// The buffer is sized from file.length(), which is 0 for a missing file; opening it then
		// throws FileNotFoundException, which is caught below.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
			// The bytes are decoded as UTF-8; malformed sequences become replacement characters
			// rather than errors.
			return new String(data, "UTF-8");
		} catch (IOException e) {
			logError(TAG, "Unable to read " + file, e);
			return null;
		}
	}
	//endregion

	//region contacts
	/**
	 * The contact's name for a number, else the number itself when useNumber is set, else "".
	 */
	public static String getDisplayName(String number, boolean useNumber) {
		// lookUpContact gives null both for no match and for a failed query, and isEmpty treats
		// both like an empty name.
		String name = lookUpContact(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
		if (MessageUtils.isEmpty(name)) {
			return useNumber ? number : "";
		}
		return name;
	}

	/**
	 * One column of the contact that has the number, or null.
	 */
	public static String lookUpContact(Context c, String number, String column) {
		try {
			// PhoneLookup matches numbers that the contacts provider considers equal, not only
			// identical text. The number is encoded so that "+" and spaces survive in the path.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor cursor = c.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a SecurityException when contacts permission is missing, is
			// logged as a warning and ends in null.
			logWarning(TAG, "Contact look-up failed for " + number);
		}
		return null;
	}

	/**
	 * The number as the user's country writes it, or in E.164 form when international is set.
	 */
	public static String formatPhoneNumber(String number, boolean international) {
		// The country comes from the default locale, not from the SIM or network.
		String country = Locale.getDefault().getCountry();
		String formatted = international ? PhoneNumberUtils.formatNumberToE164(number, country)
				: PhoneNumberUtils.formatNumber(number, country);
		// Both PhoneNumberUtils methods return null when they can't format the number, and the raw
		// input is then returned unchanged.
		return formatted == null ? number : formatted;
	}

	public static String stripPhoneNumber(String number) {
		// Every non-digit is removed, so "+44 20-7" becomes "44207", and null becomes "".
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	/**
	 * A round avatar holding the first letter of the name.
	 */
	public static Bitmap getContactBitmap(String name) {
		// The image is 96 by 96 pixels; a radius-48 circle centred at (48,48) just fills it.
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(21, 101, 192));
		canvas.drawCircle(48, 48, 48, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(48);
		paint.setTextAlign(Paint.Align.CENTER);
		// A blank name shows "?"; otherwise the first character of the trimmed name is
		// upper-cased, so "  x-ray" shows "X". Text size 48 with baseline 64 sits the letter about
		// midway down.
		String letter = MessageUtils.isBlank(name) ? "?" : name.trim().substring(0, 1).toUpperCase();
		canvas.drawText(letter, 48, 64, paint);
		return bitmap;
	}

	public static Bitmap getContactPhoto(Context c, long contactId, boolean highRes, boolean rounded) {
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
		// highRes asks for the full-size display photo where there is one; the stream is null when
		// the contact has no photo.
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(c.getContentResolver(), uri, highRes);
		if (in == null) {
			return null;
		}
		// decodeStream returns null for undecodable data, and rounding is then skipped.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			logWarning(TAG, "Closing contact photo failed");
		}
		return rounded && bitmap != null ? getRoundedBitmap(bitmap) : bitmap;
	}

	public static Bitmap getContactPhotoByNumber(Context c, long number) {
		// The contact id comes back as text and is parsed here; text that isn't a number throws
		// NumberFormatException, and a negative id gives null.
		long contactId = Long.parseLong(MessagesActivity.getContactId(c, String.valueOf(number)));
		return contactId < 0 ? null : getContactPhoto(c, contactId, false, true);
	}

	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawOval(new RectF(rect), paint);
		// SRC_IN keeps the photo's pixels only where the opaque oval was drawn, so the corners
		// turn transparent; a non-square photo comes out as an ellipse.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The number under which the server knows the user: a user's extension is the digits of the
	 * number, so the number itself.
	 */
	public static long getAlternateNumber(long number) {
		// The extension is the number itself, so the value is returned unchanged.
		return number;
	}

	public static void addSyncContact(String number) {
		ContentValues values = new ContentValues();
		values.put("Number", number);
		// Number is the primary key and conflicts are ignored, so adding a number again keeps its
		// current SyncState.
		db().insertWithOnConflict("SyncContacts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public static void setSyncState(String number, int state) {
		ContentValues values = new ContentValues();
		values.put("SyncState", state);
		// A number without a row is not created here; addSyncContact must run first, or the state
		// is lost.
		db().update("SyncContacts", values, "Number=?", new String[] { number });
	}

	public static boolean hasSyncContact(String number) {
		// The match is on exact text; moveToFirst is true when at least one row matches.
		Cursor c = db().query("SyncContacts", new String[] { "Number" }, "Number=?", new String[] { number }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
	//endregion
}
