package com.peltadex.android.horizoncalllibrary.upload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.b.SmsUploader;
import com.peltadex.android.horizoncalllibrary.messages.MessagePart;
import com.peltadex.android.horizoncalllibrary.messages.MessagePayload;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.stickers.StickerFile;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DataMessageUploaderTest {
    static final long ME = 1001, PEER = 2002;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Session.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(Activity.class);
        PreferenceReader.setLong(ChangeDeltaKey.UserExt, ME);
        MessagingStandIn.start(Integer.parseInt(Session.getContext().getString(R.string.messaging_port)));
        MessagingStandIn.addUser(PEER);
        MessagingStandIn.addUser(3003);
    }

    @After
    public void tearDown() {
        MessagingStandIn.stop();
        PreferenceReader.setInt(ChangeDeltaKey.MaxUploadMessageBytes, Session.getContext().getResources().getInteger(R.integer.MaxUploadMessageBytes));
    }

    DataMessageUploader up(MessageType type, String text, String content) {
        // Every uploader built here is sent from 1001 to 2002 with the given type code, text and
        // content.
        return new DataMessageUploader(activity, ME, "", String.valueOf(PEER), type.getValue(), text, content, 5L);
    }

    static int run(DataMessageUploader u) throws Exception {
        u.executeOnPool();
        // Waits up to 20 seconds; the result is an Integer code, 0 on success.
        return (Integer) u.get(20, TimeUnit.SECONDS);
    }

    static MessagePayload last() {
        List<byte[]> held = MessagingStandIn.messagesFor(PEER);
        // The most recent message held for 2002, or null when nothing has arrived.
        return held.isEmpty() ? null : new MessagePayload("", held.get(held.size() - 1));
    }

    static byte[] part(MessagePayload p, MessageType t) {
        MessagePart part = p.getFirstSegment(t.getValue());
        return part == null ? null : part.getData();
    }

    static byte[] le(long v, int size) {
        ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v);
        // Little-endian bytes cut to size, so le(77, 8) is 77 followed by seven zeros and le(3, 4)
        // is {3, 0, 0, 0}; values must fit in size bytes.
        return java.util.Arrays.copyOf(b.array(), size);
    }

    static String file(String dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    static String picture(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        // Writes a black RGB picture of the given size as a PNG temporary file.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    @Test
    public void sendsEachTypeWithItsParts() throws Exception {
        // The caller id set for 2002 travels as a CallerId part on the plain text message.
        MessagingStandIn.setCallerId(PEER, "5551234");
        PreferenceReader.setString(ChangeDeltaKey.FriendlyName, "Ann");
        String pic = picture(64, 48);
        byte[] audio = {1, 2, 3};
        String spx = file(StoragePaths.getVoicemailDir(), "v.spx", audio);
        // Each case holds the uploader, the expected main part type, and that part's expected
        // data, or null when only its presence is checked.
        List<Object[]> cases = new ArrayList<>();
        DataMessageUploader u = up(MessageType.Text, "hi", "");
        u.setGroupId(42);
        u.setGroupName("Team");
        cases.add(new Object[]{u, MessageType.Text, "hi".getBytes()});
        u = up(MessageType.Text, "body", "");
        u.setEmailBody("a@b.c");
        u.setEmailSubject("Sub");
        cases.add(new Object[]{u, MessageType.EmailTo, "a@b.c".getBytes()});
        cases.add(new Object[]{up(MessageType.Sms, "sms", ""), MessageType.Sms, "sms".getBytes()});
        u = up(MessageType.Sticker, "", "");
        u.setStickerSource(new StickerFile("pack7s1.png"));
        cases.add(new Object[]{u, MessageType.Sticker, "pack7s1.png".getBytes()});
        u = up(MessageType.MetaData, "", pic);
        u.mediaType = MessageType.Png.getValue();
        // 23 bytes: an 8-byte value 5, the 4-byte length 3, "Ann" from FriendlyName, then the
        // sender 1001.
        cases.add(new Object[]{u, MessageType.MetaData, ByteBuffer.allocate(23).order(ByteOrder.LITTLE_ENDIAN).putLong(5).putInt(3).put("Ann".getBytes()).putLong(ME).array()});
        u = up(MessageType.TypingOrSeen, "", "");
        u.setTyping(true);
        cases.add(new Object[]{u, MessageType.TypingOrSeen, new byte[]{1}});
        cases.add(new Object[]{up(MessageType.Screenshot, "", ""), MessageType.Screenshot, new byte[]{0}});
        u = up(MessageType.RecallMessage, "", "");
        u.recallId = 77;
        cases.add(new Object[]{u, MessageType.RecallMessage, le(77, 8)});
        cases.add(new Object[]{up(MessageType.VoiceMail, "", spx), MessageType.VoiceMail, audio});
        u = up(MessageType.VoiceMailGreeting, "", spx);
        u.setDuration(9);
        // A greeting is sent as a VoiceMail part carrying the file bytes; its extra parts are
        // checked further down.
        cases.add(new Object[]{u, MessageType.VoiceMail, audio});
        cases.add(new Object[]{up(MessageType.Jpeg, "", pic), MessageType.Jpeg, null});
        cases.add(new Object[]{up(MessageType.Png, "", pic), MessageType.Png, null});
        cases.add(new Object[]{up(MessageType.Mp4, "", spx), MessageType.Mp4, audio});
        cases.add(new Object[]{up(MessageType.Binary, "", spx), MessageType.Binary, audio});
        // The content "1.5;-2.5;12" is sent as two floats and an int, then the 4-byte text length
        // and "Home": 20 bytes.
        cases.add(new Object[]{up(MessageType.GpsCoords, "Home", "1.5;-2.5;12"), MessageType.GpsCoords,
                ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).putFloat(-2.5f).putInt(12).putInt(4).put("Home".getBytes()).array()});
        u = up(MessageType.CreditTransfer, "gift", "3003");
        u.setDuration(500);
        // For a credit transfer the main part is the Text "gift"; recipient 3003 and amount 500 go
        // in a CreditTransfer part checked further down.
        cases.add(new Object[]{u, MessageType.Text, "gift".getBytes()});
        u = up(MessageType.GroupDetails, "", "");
        u.setGroupId(42);
        u.setGroupName("Team");
        cases.add(new Object[]{u, MessageType.GroupDetails, "42;Team".getBytes()});
        cases.add(new Object[]{up(MessageType.ProgressMedia, "", spx), MessageType.ProgressMedia, null});

        for (Object[] c : cases) {
            MessageType main = (MessageType) c[1];
            // The type name labels each failure, so a broken case is named in the report.
            assertEquals(main.name(), 0, run((DataMessageUploader) c[0]));
            MessagePayload p = last();
            // getSegment counts from 1, so index 1 is the first part of that type.
            MessagePart first = p.getSegment(main.getValue(), 1);
            assertNotNull(main.name(), first);
            if (c[2] != null) assertArrayEquals(main.name(), (byte[]) c[2], first.getData());
        }
        // Exactly one message per case, so held indices follow the case order: 0 text, 1 email, 4
        // metadata, 9 greeting, 13 binary, 15 credit, 17 progress media.
        assertEquals(cases.size(), MessagingStandIn.messagesFor(PEER).size());

        // Parts that ride along, read back from the messages held for the recipient.
        List<byte[]> held = MessagingStandIn.messagesFor(PEER);
        MessagePayload text = new MessagePayload("", held.get(0));
        // The text message also carries Receipt 3, CarbonCopy 2002, the group details,
        // MetaDataRequest 3 and the caller id 5551234 as 8 bytes.
        assertArrayEquals(le(3, 4), part(text, MessageType.Receipt));
        assertArrayEquals(le(PEER, 8), part(text, MessageType.CarbonCopy));
        assertArrayEquals("42;Team".getBytes(), part(text, MessageType.GroupDetails));
        assertArrayEquals(new byte[]{3}, part(text, MessageType.MetaDataRequest));
        assertArrayEquals(le(5551234, 8), part(text, MessageType.CallerId));
        // The address given through setEmailBody went out as EmailTo; subject and body travel as
        // their own parts, and no caller id is sent.
        MessagePayload email = new MessagePayload("", held.get(1));
        assertArrayEquals("Sub".getBytes(), part(email, MessageType.EmailSubject));
        assertArrayEquals("body".getBytes(), part(email, MessageType.Text));
        assertNull(part(email, MessageType.CallerId));
        assertNotNull(part(new MessagePayload("", held.get(4)), MessageType.Png));
        MessagePayload greeting = new MessagePayload("", held.get(9));
        assertArrayEquals(le(0, 4), part(greeting, MessageType.VoiceMailGreeting));
        assertArrayEquals(le(9, 4), part(greeting, MessageType.Duration));
        // A binary file carries its base name in a FileName part.
        assertArrayEquals("v.spx".getBytes(), part(new MessagePayload("", held.get(13)), MessageType.FileName));
        MessagePayload credit = new MessagePayload("", held.get(15));
        // Recipient 3003 as 8 bytes followed by amount 500 as 4 bytes, with a Receipt of 0.
        assertArrayEquals(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(3003).putInt(500).array(), part(credit, MessageType.CreditTransfer));
        assertArrayEquals(le(0, 4), part(credit, MessageType.Receipt));
        // Progress media carries the file bytes as a VoiceMail part.
        assertArrayEquals(audio, part(new MessagePayload("", held.get(17)), MessageType.VoiceMail));
    }

    @Test
    public void reportsRefusals() throws Exception {
        // A null text gives 6.
        assertEquals(6, run(up(MessageType.Text, null, "")));
        MessagingStandIn.setCallerId(PEER, "");
        DataMessageUploader stranger = new DataMessageUploader(activity, ME, "", "4004", MessageType.Text.getValue(), "hi", "", 0);
        // With an empty caller id set for 2002, the unregistered recipient 4004 gives 3.
        assertEquals(3, run(stranger));
        // An unknown type code 99 still gives 0.
        assertEquals(0, run(new DataMessageUploader(activity, ME, "", "2002", (byte) 99, "hi", "", 0)));
        PreferenceReader.setInt(ChangeDeltaKey.MaxUploadMessageBytes, 3);
        String f = file(StoragePaths.getImageDir(), "big.bin", new byte[3]);
        // With a limit of 3, a 3-byte file is refused with 413; with a limit of 4 the same file
        // goes out.
        assertEquals(413, run(up(MessageType.Binary, "", f)));
        PreferenceReader.setInt(ChangeDeltaKey.MaxUploadMessageBytes, 4);
        assertEquals(0, run(up(MessageType.Binary, "", f)));
        PreferenceReader.setInt(ChangeDeltaKey.MaxUploadMessageBytes, 1 << 20);
        PreferenceReader.setLong(ChangeDeltaKey.UserExt, 0);
        // Extension 0 makes a text upload give -7.
        assertEquals(-7, run(up(MessageType.Text, "hi", "")));
        DataMessageUploader group = up(MessageType.GroupDetails, "", "");
        assertEquals(0, run(group));
        // A result of 0 does not always mean delivery: three calls above return 0, yet only two
        // messages are held.
        assertEquals(2, MessagingStandIn.messagesFor(PEER).size());
        ConnectivityManager cm = (ConnectivityManager) Session.getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network a text gives -2 but a typing notice still gives 0; the finally
        // block puts the network back for later tests.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            assertEquals(-2, run(up(MessageType.Text, "hi", "")));
            assertEquals(0, run(up(MessageType.TypingOrSeen, "", "")));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void scalesPicturesDownByPowersOfTwo() throws Exception {
        Bitmap bm = DataMessageUploader.decodeScaledBitmap(picture(1280, 960), 320);
        // A 1280×960 picture with 320 comes back halved to 640×480, not quartered.
        assertEquals(640, bm.getWidth());
        assertEquals(480, bm.getHeight());
        // A 300-pixel-wide picture keeps its width; a missing file gives null.
        assertEquals(300, DataMessageUploader.decodeScaledBitmap(picture(300, 900), 320).getWidth());
        assertNull(DataMessageUploader.decodeScaledBitmap("/no/such.png", 320));
    }

    @Test
    public void resendUploadersHandTheResultToTheHandler() throws Exception {
        List<Message> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Copies the Message because the looper recycles the original after handleMessage
                // returns.
                got.add(Message.obtain(m));
            }
        };
        new SmsUploader(activity, h, 8, "4004", "sms", "").execute().get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        // what is 3, the code the refusal test gets for the unknown recipient 4004, and arg1
        // repeats the 8 given to the constructor.
        assertEquals(3, got.get(0).what);
        assertEquals(8, got.get(0).arg1);
    }
}
