/*
 * Robolectric tests of the rows MessagesActivity lists for a conversation. Each test inserts
 * Messages rows with MessagesActivityTest.row and opens the activity for a number or a group. It
 * then builds row views straight from the list adapter and clicks them. The tests check the
 * started intents, the resends that reach MessagingStandIn, voicemail and advert playback, the
 * invitation replies and the sticker download. setUp gives every test a fresh database helper,
 * empty Messages and Adverts tables, UserExt set to ME, and MessagingStandIn on port 8470 with
 * PEER registered.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static com.peltadex.android.horizoncalllibrary.layout.MessagesActivityTest.await;
import static com.peltadex.android.horizoncalllibrary.layout.MessagesActivityTest.column;
import static com.peltadex.android.horizoncalllibrary.layout.MessagesActivityTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.messages.MessagePayload;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.stickers.StickerFile;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConversationRowTest {
	/**
	 * ME is stored as the user's own ext, and PEER is the registered user the conversations are
	 * held with.
	 */
	static final long ME = 1001, PEER = 2002;
	SQLiteDatabase db;
	MessagesActivity activity;
	ListView list;

	@Before
	public void setUp() throws Exception {
		Session.init(RuntimeEnvironment.getApplication());
		// reset comes before getInstance so each test opens the database through a new helper.
		DatabaseHelper.reset();
		db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete("Messages", null, null);
		db.delete("Adverts", null, null);
		PreferenceReader.setLong(ChangeDeltaKey.UserExt, ME);
		MessagingStandIn.start(8470);
		MessagingStandIn.addUser(PEER);
	}

	@After
	public void tearDown() {
		// Voicemail is stopped before MessagingStandIn, so no playback started by a test outlives
		// it.
		MessagesActivity.stopVoiceMail();
		MessagingStandIn.stop();
	}

	void open(String... extras) throws Exception {
		activity = MessagesActivityTest.open(extras);
		list = (ListView) activity.findViewById(IdResources.listViewMessages);
	}

	/**
	 * Passing a null convertView builds a new row on each call, so a view reflects the database as
	 * it is now. A click acts on that new view, not on one the list is showing.
	 */
	View view(int position, int id) {
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Registers a 3000 ms length for the path, so a MediaPlayer given it can prepare and start.
	 */
	String playable(String path) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return path;
	}

	@Test
	public void rowsOpenTheirContent() throws Exception {
		// The attachment must exist on disk before its row is clicked, so a one-byte file is
		// written into the images folder.
		File file = new File(StoragePaths.getImageDir(), "notes.txt");
		StoragePaths.writeFile(file.getParent(), file.getName(), "x".getBytes());
		String p = String.valueOf(PEER);
		// Rows are listed in insertion order, so positions 0 to 3 below are the binary, location,
		// email and group-details rows.
		row(p, 1, MessageType.Binary, null, 0, file.getPath(), 0);
		row(p, 1, MessageType.GpsCoords, "Home", 0, "51.5;-0.12;15", 0);
		row(p, 0, MessageType.EmailFrom, "Hello", 0, null, 0);
		row(p, 1, MessageType.GroupDetails, "Call 0123456789", 0, null, 0);
		open(MessagesActivity.EXTRA_PHONE_NUMBER, p);

		view(0, IdResources.imageViewAttachment).performClick();
		Intent open = started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file.getPath(), open.getData().getPath());

		view(1, IdResources.imageViewLocation).performClick();
		// The reference "51.5;-0.12;15" is split into latitude, longitude and zoom. The label
		// "Home" becomes the name in the q part.
		assertEquals("geo:51.5,-0.12?z=15&q=51.5,-0.12(Home)", started().getDataString());

		view(2, IdResources.textViewSubject).performClick();
		Intent email = started();
		assertEquals(ViewEmailActivity.class.getName(), email.getComponent().getClassName());
		assertEquals("Hello", email.getStringExtra("ExtraBody"));

		// The number in the details text carries a PhoneLinkSpan. Calling its onClick directly
		// must start a dial intent for that number.
		TextView details = (TextView) view(3, IdResources.textViewMessage);
		((Spanned) details.getText()).getSpans(0, details.length(), PhoneLinkSpan.class)[0].onClick(details);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0123456789", dial.getDataString());
	}

	@Test
	public void failedTextAndEmailAreResentAndVoicemailPlays() throws Exception {
		// the number as it is written, "+" for the international prefix
		String p = "+447700900123";
		// The server knows the number as a long, while the row keeps it as written.
		MessagingStandIn.addUser(447700900123L);
		// The text row starts with status 4, and after the resend its Status column must read "0".
		// The wait also requires the peer to have received exactly one message.
		final long text = row(p, 1, MessageType.Text, "again", 4, null, 0);
		long vm = row(p, 0, MessageType.VoiceMail, null, 0, "vm1.amr", 0);
		playable(StoragePaths.getReceivedVoiceMailPath() + "vm1.amr");
		open(MessagesActivity.EXTRA_PHONE_NUMBER, p);

		view(0, IdResources.linearLayoutSendMessage).performClick();
		await(() -> MessagingStandIn.messagesFor(447700900123L).size() == 1 && "0".equals(column("Messages", "Status", text)));

		// Starting playback must also mark the voicemail as no longer new.
		view(1, IdResources.linearLayoutPlayMessage).performClick();
		assertTrue(MessagesActivity.isPlayingVoiceMail());
		assertEquals("0", column("Messages", "Is_New", vm));

		AudioManager audio = activity.getSystemService(AudioManager.class);
		View speaker = view(1, IdResources.buttonLoudspeaker);
		// Each click flips the speakerphone, so two clicks bring it back to off.
		speaker.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		speaker.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		MessagesActivity.stopVoiceMail();

		// The email resend is sent to ext 0. Its payload must hold the address in an EmailTo
		// segment.
		final long email = row("alice@example.com", 1, MessageType.EmailTo, "Hello\nthere", 4, null, 0);
		open(MessagesActivity.EXTRA_PHONE_NUMBER, "alice@example.com");
		view(0, IdResources.linearLayoutSendMessage).performClick();
		await(() -> "0".equals(column("Messages", "Status", email)));
		MessagePayload relayed = new MessagePayload("", MessagingStandIn.messagesFor(0).get(0));
		assertEquals("alice@example.com", new String(relayed.getFirstSegment(MessageType.EmailTo.getValue()).getData()));
	}

	@Test
	public void invitationsShowTheirAnswerGroupResendAndStickerFetched() throws Exception {
		// The sticker is served as two bytes under its id. The row's reference is the sticker
		// folder plus that id, and this id is what StickerFile.getStickerId gives for the path.
		String id = "pack7s1.png";
		MessagingStandIn.setSticker(id, new byte[] { 7, 7 });
		row("77", 0, MessageType.GroupManagement, "Join", 0, null, 0);
		row("77", 0, MessageType.GroupManagement, "Join again", 0, null, 0);
		final long text = row("77", 1, MessageType.Text, "hello all", 4, null, 0);
		row("77", 0, MessageType.Sticker, null, 0, StickerFile.getStickerDir() + id, 0);
		open(MessagesActivity.EXTRA_GROUP_ID, "77");

		// Rejecting must send "group:ext:false" and show the reply-sent text. Accepting must send
		// ":true" and hide the buttons.
		view(0, IdResources.buttonRejectInvite).performClick();
		await(() -> MessagingStandIn.replies().contains("77:" + ME + ":false") && view(0, IdResources.textViewReplySent).getVisibility() == View.VISIBLE);
		view(1, IdResources.buttonAcceptInvite).performClick();
		await(() -> MessagingStandIn.replies().contains("77:" + ME + ":true") && view(1, IdResources.linearLayoutButtons).getVisibility() == View.GONE);

		// joined, the group takes the resend
		view(2, IdResources.linearLayoutSendMessage).performClick();
		await(() -> MessagingStandIn.messagesFor(77).size() == 1 && "0".equals(column("Messages", "Status", text)));

		// Building the sticker row is enough to start the download. The test waits until the file
		// on disk holds the two served bytes.
		view(3, IdResources.imageButtonPicture);
		File sticker = new File(StickerFile.getStickerDir(), id);
		await(() -> sticker.length() == 2);
	}

	@Test
	public void advertShowsItsOfferPlaysAndIsMarkedRead() throws Exception {
		String p = String.valueOf(PEER);
		// The Adverts row is linked to the message through fMessageID. The expected units text is
		// each balance over 100: 1250 gives 12.5 and 5000 gives 50.0.
		final long ad = row(p, 0, MessageType.Advert, "Buy now", 0, "ad1.amr", 0);
		ContentValues v = new ContentValues();
		v.put("fMessageID", ad);
		v.put("AdvertID", 5);
		v.put("Duration", 10);
		v.put("TotalBalance", 5000);
		v.put("CurrentBalance", 1250);
		v.put("AdvertBanner", "/none.png");
		v.put("ExpirationDate", "2030-01-31 00:00:00");
		db.insert("Adverts", null, v);
		playable(StoragePaths.getReceivedVoiceMailPath() + "ad1.amr");
		open(MessagesActivity.EXTRA_PHONE_NUMBER, p);

		View advert = list.getAdapter().getView(0, null, list);
		assertEquals("12.5/50.0", text(advert, IdResources.textViewUnitsValue));
		// The stored expiration "2030-01-31 00:00:00" must be shown as the date alone.
		assertEquals("2030-01-31", text(advert, IdResources.textViewExpirationDate));
		assertEquals("Buy now", text(advert, IdResources.textViewAdvertMessage));

		// A long click on the banner opens a dialog menu, and its first item is mark-as-read.
		// Clicking it must close the dialog and set Is_New to 0 in both Adverts and Messages.
		advert.findViewById(IdResources.imageViewBanner).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup menu = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(MessagesActivity.textMarkAsRead, ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		Cursor c = db.rawQuery("SELECT Is_New FROM Adverts WHERE fMessageID=?", new String[] { String.valueOf(ad) });
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		assertEquals("0", column("Messages", "Is_New", ad));

		// Clicking the advert text plays the advert's audio through the same voicemail player.
		advert.findViewById(IdResources.textViewAdvertMessage).performClick();
		assertTrue(MessagesActivity.isPlayingVoiceMail());
	}

	/**
	 * Reads the text of a child view of a row as a String.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
