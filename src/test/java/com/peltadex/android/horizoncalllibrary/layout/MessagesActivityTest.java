/*
 * Robolectric tests for the message list of a one-to-one conversation. Rows are written straight
 * into the Messages table with row, and the activity is opened with open. Views are taken from the
 * list adapter with item and searched by text with find. Work that runs in the background is
 * waited on with await, which both sleeps and advances the main looper. MessagingStandIn runs on
 * port 8470 with PEER as a known user, and the tests read what it received.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {
	/**
	 * ME is stored as the local user and PEER is the other party. Their string forms are used as
	 * channel names.
	 */
	static final long ME = 1001, PEER = 2002;
	SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		Session.init(RuntimeEnvironment.getApplication());
		PreferenceReader.setLong(ChangeDeltaKey.UserExt, ME);
		db = DatabaseHelper.getInstance().getWritableDatabase();
		// Each test starts with these three tables empty, so list counts and row ids depend only
		// on what the test inserts.
		for (String table : new String[] { "Messages", "Adverts", "SyncContacts" }) {
			db.delete(table, null, null);
		}
		MessagingStandIn.start(8470);
		MessagingStandIn.addUser(PEER);
	}

	@After
	public void tearDown() {
		MessagingStandIn.stop();
	}

	/**
	 * Inserts one Messages row with a fixed date, Is_New 1, HeaderId 0 and no carbon copy. It
	 * returns the id from SQLiteDatabase.insert, which is -1 if the insert fails.
	 */
	static long row(String channel, int direction, MessageType type, String text, int status, String ref, int acks) {
		ContentValues v = new ContentValues();
		v.put("Channel", channel);
		v.put("Direction", direction);
		v.put("Type", type.getValue());
		v.put("Message", text);
		v.put("Date", "2024-01-02 10:00:00");
		v.put("Status", status);
		v.put("Is_New", 1);
		v.put("Reference", ref);
		v.put("HeaderId", 0);
		v.put("Is_CarbonCopy", 0);
		v.put("AckCount", acks);
		return DatabaseHelper.getInstance().getWritableDatabase().insert("Messages", null, v);
	}

	/**
	 * Table and column are pasted into the SQL text; only the id is bound. moveToFirst is not
	 * checked, so the id must exist.
	 */
	static String column(String table, String column, long id) {
		Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT " + column + " FROM " + table + " WHERE _id=?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/** Opens the conversation of the extras (name, value, ...); a second passes before clicks count. */
	static MessagesActivity open(String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class);
		// Extras are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
		// The condition is already true, so await skips polling and just advances the looper two
		// seconds of virtual time.
		await(() -> true);
		return a;
	}

	/**
	 * getView with a null convertView builds a fresh row view each call, not the one on screen.
	 * Handlers attached to it still act on that row.
	 */
	static View item(MessagesActivity a, int position) {
		ListView list = a.findViewById(IdResources.listViewMessages);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Depth-first search that returns the first view whose text matches exactly, in child order.
	 * It returns null when nothing matches.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Polls up to 200 times. Each round sleeps 50 ms of real time for background threads and
	 * advances the looper 50 ms, about 10 s in all. A final 2 s of looper time runs anything left
	 * over, then the condition is asserted.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(done.call());
	}

	@Test
	public void showsARowOfEachType() throws Exception {
		String p = String.valueOf(PEER);
		row(p, 0, MessageType.Text, "call 12345", 0, null, 0);
		row(p, 1, MessageType.Text, "lost", 4, null, -1);
		row(p, 0, MessageType.EmailFrom, "m", 0, null, 0);
		row(p, 1, MessageType.EmailTo, "m", 0, null, 0);
		row(p, 0, MessageType.GroupManagement, "m", 0, null, 0);
		// Five rows above, then two rows for each of these 11 types (22), then the advert: 5 + 22
		// + 1 = 28. The "other" row is not in this channel.
		MessageType[] types = { MessageType.Sms, MessageType.VoiceMail, MessageType.Sticker, MessageType.Jpeg, MessageType.Png, MessageType.Mp4,
				MessageType.Binary, MessageType.GpsCoords, MessageType.GroupDetails, MessageType.Screenshot, MessageType.CreditUpdate };
		for (MessageType type : types) {
			// Sticker rows get no reference. The others point to a file that does not exist, so
			// the views must cope with a missing file.
			row(p, 0, type, "m", 0, type == MessageType.Sticker ? null : "/none/f.bin", 0);
			row(p, 1, type, "m", 0, type == MessageType.Sticker ? null : "/none/f.bin", 0);
		}
		long ad = row(p, 0, MessageType.Advert, "ad", 0, "vm.spx", 0);
		// The advert details join to the message through fMessageID.
		db.execSQL("INSERT INTO Adverts (fMessageID, TotalBalance, CurrentBalance, AdvertBanner, ExpirationDate) VALUES (?, 5000, 1250, '', '2030-01-01 00:00')",
				new Object[] { ad });
		row("other", 0, MessageType.Text, "elsewhere", 0, null, 0);

		MessagesActivity a = open(MessagesActivity.EXTRA_PHONE_NUMBER, p);
		ListView list = a.findViewById(IdResources.listViewMessages);
		assertEquals(28, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertNotNull(item(a, i));
		}
		View first = item(a, 0);
		assertNotNull(find(first, "call 12345"));
		// the info line copies the message
		first.findViewById(IdResources.linearLayoutInfo).performClick();
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("call 12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Row 1 is the outgoing Text row with status 4.
		assertNotNull(find(item(a, 1), "Failed"));
		// If rows are listed in insertion order, position 25 = 5 + 2 × 10 is the incoming row of
		// types[10], CreditUpdate.
		assertNotNull(find(item(a, 25), "Unsupported message"));
	}

	@Test
	public void longPressMenuMarksReadAndForwards() throws Exception {
		// With the welcome screen marked as seen, MainActivity starts nothing on setup, so the
		// next started activity is the forward.
		PreferenceReader.setBoolean(ChangeDeltaKey.HasSeenWelcomeScreen, true);
		// Forward starts its activity from MainActivity.instance, which is why that shadow is read
		// below.
		MainActivity.instance = Robolectric.buildActivity(MainActivity.class).setup().get();
		long id = row(String.valueOf(PEER), 0, MessageType.Text, "fwd me", 0, null, 0);
		MessagesActivity a = open(MessagesActivity.EXTRA_PHONE_NUMBER, String.valueOf(PEER));
		item(a, 0).findViewById(IdResources.linearLayoutMessage).performLongClick();
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(find(menu, "Copy"));
		// A one-to-one conversation's menu has no group invite.
		assertNull(find(menu, "Invite to group"));
		find(menu, "Mark as read").performClick();
		await(() -> "0".equals(column("Messages", "Is_New", id)));

		item(a, 0).findViewById(IdResources.linearLayoutMessage).performLongClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Forward").performClick();
		Intent forward = shadowOf(MainActivity.instance).getNextStartedActivity();
		assertEquals("fwd me", forward.getStringExtra("messageText"));
		// The chooser lists synced contacts; "+" + PEER is made one so position 0 can be clicked.
		Session.addSyncContact("+" + PEER);
		Session.setSyncState("+" + PEER, 1);
		QuickContactChooserActivity chooser = Robolectric.buildActivity(QuickContactChooserActivity.class, forward).setup().get();
		((ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		await(() -> MessagingStandIn.messagesFor(PEER).size() == 1);
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void failedFileIsResent() throws Exception {
		// A real 3-byte file, so the resend has something to upload.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.bin");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// An outgoing Binary row with status 4, the same status the list shows as "Failed".
		long id = row(String.valueOf(PEER), 1, MessageType.Binary, "", 4, file.getPath(), 0);
		MessagesActivity a = open(MessagesActivity.EXTRA_PHONE_NUMBER, String.valueOf(PEER));
		item(a, 0).findViewById(IdResources.linearLayoutSendMessage).performClick();
		await(() -> MessagingStandIn.messagesFor(PEER).size() == 1);
		await(() -> "0".equals(column("Messages", "Status", id)));
	}
}
