/*
 * Tests, under Robolectric, how MessagePayload writes and reads its binary form and how
 * createMessage turns decoded parts into ReceivedMessage subclasses and the files they write.
 * setUp gives every test a session on the test application, user extension 1001 and a zero quota
 * balance, which the media tests depend on. The payload helper encodes parts under origin 1001 and
 * decodes the bytes under 3003, so each message test goes through a full write-then-read round
 * trip. Several tests also read or set static state in MessagesActivity and QuotaManager.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import static org.junit.Assert.*;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.account.quota.QuotaManager;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.model.*;
import com.peltadex.android.horizoncalllibrary.stickers.StickerFile;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;
import com.peltadex.android.horizoncalllibrary.support.ContactEntry;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagePayloadTest {
	@Before
	public void setUp() {
		Session.init(RuntimeEnvironment.getApplication());
		PreferenceReader.setLong(ChangeDeltaKey.UserExt, 1001);
		QuotaManager.setBalance(0);
	}

	static MessagePart p(MessageType t, Object d) {
		// Strings become bytes in the platform default charset; any other data must already be a
		// byte array or the cast throws.
		return new MessagePart(t.getCode(), d instanceof String ? ((String) d).getBytes() : (byte[]) d);
	}

	static ByteBuffer buf(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] named(String name) {
		// Twelve header bytes: an 8-byte value 5, then the 4-byte little-endian name length, then
		// the name, so "Ann" gives 15 bytes.
		return buf(12 + name.length()).putLong(5).putInt(name.length()).put(name.getBytes()).array();
	}

	static MessagePayload payload(MessagePart... parts) {
		return new MessagePayload("3003", new MessagePayload("1001", Arrays.asList(parts)).getData());
	}

	static ReceivedMessage make(MessagePart... parts) {
		return payload(parts).createMessage("2002");
	}

	static void under(String dir, ReceivedMessage m) {
		// The path doubles as the failure message; it must start with the directory and name an
		// existing regular file.
		assertTrue(m.getFilePath(), m.getFilePath().startsWith(dir) && new File(m.getFilePath()).isFile());
	}

	@Test
	public void laysOutVersionTwo() {
		MessagePayload out = new MessagePayload("1001", Arrays.asList(p(MessageType.Text, "hi"), p(MessageType.Duration, new byte[]{5, 0, 0, 0})));
		// Expected layout: version byte 2, part count 2, then each part as type code, 4-byte
		// little-endian length and data, so "hi" takes 1+4+2 bytes and the duration 1+4+4, 18 in
		// all.
		assertArrayEquals(new byte[]{2, 2, 1, 2, 0, 0, 0, 'h', 'i', 11, 4, 0, 0, 0, 5, 0, 0, 0}, out.getData());
		assertEquals(18, out.getSize());
	}

	@Test
	public void readsVersionsZeroAndTwo() {
		// version 0 counts the 5 header bytes in each length
		MessagePayload v0 = new MessagePayload("", new byte[]{0, 3, 1, 7, 0, 0, 0, 'h', 'i', 12, 6, 0, 0, 0, 8, 12, 6, 0, 0, 0, 9});
		assertArrayEquals("hi".getBytes(), v0.getFirstSegment(MessageType.Text.getCode()).getData());
		// getSegment counts from 1: the second Png part holds {9}, and asking for a third gives
		// null.
		assertArrayEquals(new byte[]{9}, v0.getSegment(MessageType.Png.getCode(), 2).getData());
		assertNull(v0.getSegment(MessageType.Png.getCode(), 3));
		// toString lists code:data-length per part in wire order, so the lengths 7 and 6 show as 2
		// and 1.
		assertEquals("1:2|12:1|12:1|", v0.toString());
		MessagePayload v2 = payload(p(MessageType.Png, new byte[]{8}), p(MessageType.Text, "hi"));
		// Parts keep the order they were given, Png before Text.
		assertEquals("12:1|1:2|", v2.toString());
		assertTrue(v2.hasSegment(MessageType.Text.getCode()));
		assertFalse(v2.hasSegment(MessageType.Jpeg.getCode()));
		// An unknown version byte 3 decodes to no parts at all.
		assertEquals("", new MessagePayload("", new byte[]{3, 1, 1, 1, 0, 0, 0, 'x'}).toString());
		// A part whose declared length 9 runs past the end is dropped, while the part before it is
		// kept.
		assertEquals("1:2|", new MessagePayload("", new byte[]{2, 2, 1, 2, 0, 0, 0, 'h', 'i', 1, 9, 0, 0, 0, 'x'}).toString());
	}

	@Test
	public void makesEachMessage() {
		ReceivedMessage m = make(p(MessageType.Text, "hi"), p(MessageType.From, "5551"), p(MessageType.Receipt, new byte[4]));
		assertTrue(m instanceof TextMessage);
		assertEquals("hi", m.getText());
		assertEquals("5551", m.getSender());
		EmailMessage e = (EmailMessage) make(p(MessageType.EmailFrom, "a@b.c"), p(MessageType.EmailSubject, "S"), p(MessageType.Text, "B"), p(MessageType.From, "5551"));
		assertEquals("a@b.c|B|5551", e.getFromAddress() + "|" + e.getText() + "|" + e.getSender());
		m = make(p(MessageType.Sticker, "pack7s1.png"), p(MessageType.Text, ""));
		// A sticker's path is the sticker directory plus the name that was sent.
		assertEquals(StickerFile.getStickerDir() + "pack7s1.png", m.getFilePath());
		assertTrue(make(p(MessageType.TypingOrSeen, new byte[]{1})) instanceof TypingOrSeenMessage);
		assertTrue(make(p(MessageType.Screenshot, new byte[]{0})) instanceof ScreenshotMessage);
		assertTrue(make(p(MessageType.RecallMessage, buf(8).putLong(9).array())) instanceof RecallMessage);
		// The NewJoiner text is the 8-byte id written in decimal.
		assertEquals("3003", make(p(MessageType.NewJoiner, buf(8).putLong(3003).array())).getText());
		// 20 bytes: two floats, an int, then a 4-byte text length 4 and "Home"; the numbers print
		// as "1.5;-2.0;12" and the text becomes getText.
		m = make(p(MessageType.GpsCoords, buf(20).putFloat(1.5f).putFloat(-2f).putInt(12).putInt(4).put("Home".getBytes()).array()));
		assertEquals("1.5;-2.0;12|Home", ((GpsMessage) m).getCoordinates() + "|" + m.getText());
		// A credit transfer sent alongside text yields no message at all.
		assertNull(make(p(MessageType.Text, "t"), p(MessageType.CreditTransfer, buf(12).putLong(3003).putInt(250).array())));
		// Management action 2 with a zero count yields an invite.
		assertEquals("[Invite]", ((InviteMessage) make(p(MessageType.GroupManagement, buf(5).put((byte) 2).putInt(0).array()))).getText());
		// Action 1 fills the member list here with group mode on and channel 2002; the flag is
		// switched off again at the end of this test.
		MessagesActivity.isGroupChat = true;
		MessagesActivity.channel = "2002";
		// Action byte 1, count 2, then ids 101 and 102 (1+4+8+8 = 21 bytes) fill groupMembers with
		// both unselected and return null.
		assertNull(make(p(MessageType.GroupManagement, buf(21).put((byte) 1).putInt(2).putLong(101).putLong(102).array())));
		assertEquals("101false102false", members());
		// Ids listed in the last field mark 101 and 102 selected and add 103 unselected; the
		// sender is the decoding origin 3003.
		m = make(p(MessageType.GroupDetails, "42;Team;101;101:1,102:2,103"));
		assertEquals("42;Team;101;101:1,102:2,103", ((GroupDetailsMessage) m).getDetails());
		assertEquals("3003", m.getSender());
		assertEquals("101true102true103false", members());
		MessagesActivity.isGroupChat = false;
	}

	/**
	 * Joins each member's id and selected flag in list order, for example "101false102false".
	 */
	static String members() {
		String all = "";
		for (ContactEntry c : MessagesActivity.groupMembers) {
			all += c.getId() + c.isSelected();
		}
		return all;
	}

	@Test
	public void writesMediaUnderStoragePaths() {
		under(StoragePaths.getAudioDir(), make(p(MessageType.VoiceMail, new byte[]{1, 2})));
		DataFileMessage vm = (DataFileMessage) make(p(MessageType.VoiceMail, new byte[]{1}), p(MessageType.Duration, buf(4).putInt(7).array()));
		under(StoragePaths.getAudioDir(), vm);
		// The Duration part, 7 as a 4-byte little-endian int, comes back from getDuration.
		assertEquals(7, vm.getDuration());
		// 24 bytes: an 8-byte value, two ints, a 4-byte text length 4 and "2030".
		byte[] advert = buf(24).putLong(1).putInt(5000).putInt(1250).putInt(4).put("2030".getBytes()).array();
		// The two Png parts become the logo and the large picture files.
		AdvertMessage ad = (AdvertMessage) make(p(MessageType.Advert, advert), p(MessageType.Text, "buy"), p(MessageType.Duration, new byte[4]), p(MessageType.Png, new byte[]{1}), p(MessageType.Png, new byte[]{2}));
		assertTrue(new File(ad.getLogoPath()).isFile() && new File(ad.getLargePath()).isFile());
		under(StoragePaths.getAudioDir(), make(p(MessageType.Advert, advert), p(MessageType.Text, "buy"), p(MessageType.Duration, new byte[4]), p(MessageType.VoiceMail, new byte[]{3})));
		MessagePayload meta = new MessagePayload("1001", Arrays.asList(p(MessageType.MetaData, named("Ann")), p(MessageType.Png, new byte[]{4})));
		// Decoded before setOrigin, the metadata picture is not stored and the path is empty.
		assertEquals("", new MessagePayload("", meta.getData()).createMessage("2002").getFilePath());
		meta.setOrigin("1001");
		// After setOrigin the re-encoded bytes store the picture as 1001_profile_picture.png in
		// the image directory, even when decoded with an empty origin.
		m(new MessagePayload("", meta.getData()).createMessage("2002"), StoragePaths.getImageDir() + "1001_profile_picture.png");
		// Progress media lands in the audio directory, named after 2002 with an .mp3 ending.
		m(make(p(MessageType.ProgressMedia, named("tone.mp3")), p(MessageType.Mp3, new byte[]{5})), StoragePaths.getAudioDir() + "2002_progress_media.mp3");
	}

	static void m(ReceivedMessage m, String path) {
		assertEquals(path, m.getFilePath());
		assertTrue(new File(path).isFile());
	}

	@Test
	public void filesNeedQuotaWhichCreditUpdateRefreshes() throws Exception {
		MessagePart[][] media = {{p(MessageType.Jpeg, new byte[]{1})}, {p(MessageType.Png, new byte[]{1})}, {p(MessageType.Mp4, new byte[]{1})},
				{p(MessageType.Binary, new byte[]{1}), p(MessageType.FileName, "a.pdf")}};
		for (MessagePart[] parts : media) {
			// With the zero balance from setUp, each media set yields null.
			assertNull(make(parts));
		}
		MessagingStandIn.start(8470);
		try {
			MessagingStandIn.setBalance(1001, 500);
			assertNull(make(p(MessageType.CreditUpdate, new byte[]{0})));
		} finally {
			MessagingStandIn.stop();
		}
		assertEquals("5.00", QuotaManager.getFormattedBalance());
		for (MessagePart[] parts : media) {
			under(StoragePaths.getImageDir(), make(parts));
		}
		// Even with credit, a file name with a parent-directory step, or no file name at all,
		// yields no message.
		assertNull(make(p(MessageType.Binary, new byte[]{1}), p(MessageType.FileName, "../a")));
		assertNull(make(p(MessageType.Binary, new byte[]{1})));
	}
}
