/*
 * Builds one outgoing data message and sends it from a background task. Callers set per-message
 * options through the setters, then start the task with executeUpload or executeOnPool;
 * doInBackground hands off to uploadMessage. uploadMessage picks a main payload and a list of
 * typed extra parts from messageType, checks the size against a stored limit, then sends through
 * MessageSender and returns a status code. The byte helpers write little-endian layouts.
 * uploadMessage can rewrite messageType during a run (to EmailTo or VoiceMail), and the rewritten
 * value is the one checked and sent afterwards.
 */
package com.peltadex.android.horizoncalllibrary.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.MessageUtils;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.enums.ReceiptFlag;
import com.peltadex.android.horizoncalllibrary.db.DbPrefixedMessage;
import com.peltadex.android.horizoncalllibrary.db.StoredMessage;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;
import com.peltadex.android.horizoncalllibrary.account.quota.QuotaManager;
import com.peltadex.android.horizoncalllibrary.common.ContactNameLookup;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.layout.PictureDisplayTask;
import com.peltadex.android.horizoncalllibrary.messages.MessagePart;
import com.peltadex.android.horizoncalllibrary.messages.MessagePayload;
import com.peltadex.android.horizoncalllibrary.stickers.StickerFile;
import com.peltadex.android.horizoncalllibrary.audio.AudioFileInfo;
import com.peltadex.android.horizoncalllibrary.audio.CallDirection;
import com.peltadex.android.horizoncalllibrary.support.BooleanUtils;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;
import com.peltadex.android.horizoncalllibrary.MetaDataType;
import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fields below hold options set before the task starts; uploadMessage reads them once while it
 * builds the parts list.
 */
public class DataMessageUploader extends BaseUploader {
    private static final String TAG = DataMessageUploader.class.getName();
    /**
     * Read only by buildTypingBytes, which turns it into the single payload byte 1 or 0.
     */
    private boolean typing;
    /**
     * Must be set before a Sticker message is uploaded, because getStickerBytes calls it without a
     * null check.
     */
    private StickerFile stickerSource;
    /**
     * Starts empty; a non-empty body switches a Text, Sms or EmailTo message onto the email
     * branch.
     */
    private String emailBody = "";
    private String emailSubject = "";
    /**
     * Used as the part type for the MetaData image and also picks JPEG versus PNG compression for
     * it.
     */
    protected byte mediaType;
    /**
     * Sent as 8 little-endian bytes by buildRecallBytes for a RecallMessage.
     */
    protected long recallId;
    /**
     * With groupName, joined as "id;name" for the GroupDetails payload or the group part added to
     * other messages.
     */
    private long groupId;
    private String groupName;
    /**
     * Feeds the Text Duration part when positive, the greeting's fallback duration, and the 4-byte
     * field of a credit-transfer record.
     */
    protected int duration = 0;
    /**
     * Set on each upload to the payload length, or to the file length when content names a file.
     */
    private long payloadSize = 0;
    public DataMessageUploader(Activity _activity, long _userExt, String _sender, String _recipient, byte _messageType, String _text, String _content, long timestamp) {
        super(_activity, _userExt, _sender, _recipient, _messageType,
                _text, _content, timestamp);
    }

    public DataMessageUploader(Activity _activity, long _userExt, StoredMessage m, long timestamp) {
        super(_activity, _userExt, m, timestamp);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStickerSource(StickerFile stickerSource) {
        this.stickerSource = stickerSource;
    }

    public void setGroupName(String _groupName) {
        this.groupName = _groupName;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with a
     * power-of-two sample size. Returns null when the file cannot be opened or read.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxSize) {
        Bitmap bm = null;


        try {
            File f = new File(path);

            int scale = 1;

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            // Doubles the scale while both halved sides still reach maxSize. Example: 1280x960
            // with maxSize 320 gives 640 and 480 at scale 1, so scale becomes 2; at scale 2 the
            // height gives 240, so the loop stops and decodes at about 640x480.
            while (o.outWidth/scale/2 >= maxSize && o.outHeight/scale/2 >= maxSize) {
                scale *= 2;
            }
            //Decode with inSampleSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            // A second stream is opened because the first one was consumed by the bounds pass.
            // A file that cannot be read gives null.
            try (FileInputStream in = new FileInputStream(f)) {
                bm = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a missing file lands here too and bm
            // stays null.
            Session.logError(TAG, "File Not Found", e);
        }

        return bm;
    }

    /**
     * Adds a request for the recipient's picture and friendly name only when all of these hold:
     * the type is supported, no cached png or jpg exists for that extension, and the message
     * counts as media.
     */
    private void addProfilePictureRequest(List<MessagePart> parts) {
        long recipientExt = -1;
        try {
            // A recipient that is not numeric leaves recipientExt at -1, so no request is added.
            recipientExt = Long.parseLong(recipient);
        } catch (Exception e) {

        }

        if (recipientExt > 0) {
            String profilePicFilePng = StoragePaths.getProfilePictureDir() + recipientExt + "_profile_picture.png";
            String profilePicFileJpg = StoragePaths.getProfilePictureDir() + recipientExt + "_profile_picture.jpg";
            File profilePicPng = new File(profilePicFilePng);
            File profilePicJpg = new File(profilePicFileJpg);

            boolean validMessageType = QuotaManager.isSupported(MessageType.MetaDataRequest.getValue());
            boolean noPngPicture = !profilePicPng.exists();
            boolean noJpgPicture = !profilePicJpg.exists();
            boolean mediaMessage = isMediaType(messageType);
            if (validMessageType && noPngPicture && noJpgPicture && mediaMessage) {
                parts.add(new MessagePart(MessageType.MetaDataRequest.getValue(), new byte[]{MetaDataType.PictureAndFriendlyName.getValue()}));
            }
        }
    }

    /**
     * The media set includes Text and VoiceMail but not Sticker, GpsCoords, MetaData or the email
     * types.
     */
    private boolean isMediaType(byte messageType) {
        return messageType == MessageType.Binary.getValue() || messageType == MessageType.Jpeg.getValue()
                || messageType == MessageType.Png.getValue() || messageType == MessageType.Mp4.getValue()
                || messageType == MessageType.Text.getValue() || messageType == MessageType.VoiceMail.getValue();
    }

    /**
     * Runs after a send and displays the picture only after an OK response to a non-remote
     * recipient of a media type. requireNonNull throws when MessagesActivity has no instance; that
     * exception reaches uploadMessage's catch, which skips the conversation refresh.
     */
    private void showProfilePicture(int responseCode) {
        String profilePicFile = StoragePaths.getProfilePictureDir() + "/profile_picture.png";
        File profilePicture = new File(profilePicFile);
        boolean mediaMessage = isMediaType(messageType);
        boolean success = responseCode == ResponseCode.OK.getValue();
        boolean notARemoteMessage = !Session.isRemote(recipient);

        if (mediaMessage && success && notARemoteMessage && profilePicture.exists()) {
            PictureDisplayTask task = new PictureDisplayTask(Objects.requireNonNull(MessagesActivity.instance), MessagesActivity.instance, profilePicFile, false, false, false);
            task.start(new String[0]);
        }
    }

    /**
     * Caller ID is left off for Sms, EmailTo and RecallMessage, and for any type when the CallerId
     * type is unsupported.
     */
    private boolean needsCallerId(byte messageType) {
        boolean validMessageType = QuotaManager.isSupported(MessageType.CallerId.getValue());
        boolean noCallerIdForType = messageType == MessageType.Sms.getValue() || messageType == MessageType.EmailTo.getValue() || messageType == MessageType.RecallMessage.getValue();
        return validMessageType && !noCallerIdForType;
    }

    //region payload part
    private void addCallerIdPart(List<MessagePart> dataList) {
        // The looked-up caller ID must be numeric; it is sent as an 8-byte little-endian long.
        if (ViewContactActivity.isValidNumber(recipient)) {
            ContactNameLookup c = new ContactNameLookup();
            String callerId = c.getCallerId(Long.valueOf(recipient));
            if (MessageUtils.isNumber(callerId) && needsCallerId(messageType)) {
                dataList.add(new MessagePart(MessageType.CallerId.getValue(), ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(Long.valueOf(callerId)).array()));
            }
        }
    }

    /**
     * Layout is an 8-byte timestamp, a 4-byte length, then the name bytes in the platform charset.
     * Example: "Ann" gives 3 + 12 = 15 bytes, and a blank preference gives 12 bytes with length 0.
     */
    private byte[] buildFriendlyNameBytes() {
        String friendlyName;

        if (MessageUtils.isBlank(PreferenceReader.getString(ChangeDeltaKey.FriendlyName))) {
            friendlyName = "";
        } else {
            friendlyName = PreferenceReader.getString(ChangeDeltaKey.FriendlyName);
        }

        byte[] friendlyNameBytes = friendlyName.getBytes();

        return ByteBuffer.allocate(friendlyNameBytes.length + 12).order(ByteOrder.LITTLE_ENDIAN).putLong(timestamp).putInt(friendlyNameBytes.length).put(friendlyNameBytes).array();
    }

    /**
     * Same 12-byte header layout as the friendly-name record, carrying content or a fixed fallback
     * name when content is blank.
     */
    private byte[] buildFileNameBytes() {
        String fileName = content;
        if (MessageUtils.isBlank(fileName)) {
            fileName = "progress_media.spx";
        }
        byte[] fileNameBytes = fileName.getBytes();

        return ByteBuffer.allocate(fileNameBytes.length + 12).order(ByteOrder.LITTLE_ENDIAN).putLong(timestamp).putInt(fileNameBytes.length).put(fileNameBytes).array();
    }

    private byte[] buildTypingBytes() {
        if (typing) {
            return new byte[]{1};
        } else {
            return new byte[]{0};
        }
    }

    /**
     * The screenshot payload is always a single zero byte.
     */
    private byte[] buildScreenshotBytes() {
        return new byte[]{0};
    }

    private byte[] buildRecallBytes() {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(recallId).array();
    }

    /**
     * On API 11 and later, AsyncTask.execute runs tasks one at a time. Passing the thread pool
     * lets several uploads run in parallel; older versions fall back to plain execute.
     */
    @SuppressLint("NewApi")
    @Override
    public void executeUpload(Object[] _params) {
        // Initialise parameters.
        Void[] params =  (Void[]) _params;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            super.execute(params);
        }
    }

    /**
     * Same executor choice as executeUpload, but takes typed varargs instead of an Object array.
     */
    @SuppressLint("NewApi")
    public void executeOnPool(Void... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            super.execute(params);
        }
    }

    //endregion

    protected byte[] getGroupDetailsBytes() {
        String groupDetails = groupId + ";" + groupName;
        return groupDetails.getBytes();
    }

    /**
     * Scales the image at content to about 320 pixels on its shorter side and compresses at
     * quality 80. PNG is lossless, so the quality value has no effect for it. Returns null when
     * decoding fails.
     */
    protected byte[] getCompressedImageBytes(Bitmap.CompressFormat format) {
        Bitmap bm = decodeScaledBitmap(content, 320);
        if (bm == null) {
            return null;
        } else {
            int quality = 80;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(format, quality, baos);
            return baos.toByteArray();
        }
    }

    /**
     * Returns -2 when the send never starts, OK for silently skipped cases, -7 for a restricted
     * session, 6 for a missing payload, the too-large code, or the sender's status. Typing/seen
     * messages report OK on every failure path except the restricted one and the too-large one.
     */
    protected Integer uploadMessage(Void... params) {
        int returnValue = -2;
        try {
            // While offline, -2 is returned unchanged, except for typing/seen, which reports OK.
            if (Session.isConnected() == false) {
                if (messageType == MessageType.TypingOrSeen.getValue()) {
                    returnValue = ResponseCode.OK.getValue();
                }
                return returnValue;
            }

            // Types the quota manager does not support are dropped and still reported as OK.
            if (QuotaManager.isSupported(messageType) == false) {
                return ResponseCode.OK.getValue();
            }

            // A restricted session may send only group details.
            if (Session.isRestricted() && messageType != MessageType.GroupDetails.getValue()) {
                return -7;
            }

            byte[] payload = null;
            List<MessagePart> parts = new ArrayList<>();
            String fileName = "";
            long userExt = 0;
            long size = 0;

            // userExt stays 0 when the recipient is not a valid number, and that 0 goes into the
            // carbon-copy parts and the send call.
            if (ViewContactActivity.isValidNumber(recipient)) {
                userExt = Long.parseLong(Session.getUserExt(recipient));
            }

            if (MessageUtils.isNotEmpty(sender)) {
                parts.add(new MessagePart(MessageType.From.getValue(), sender.getBytes()));
            }

            // The payload is the file-name record. The file's bytes go in a separate part, typed
            // Mp3 for a ".mp3" name and VoiceMail otherwise.
            if (messageType == MessageType.ProgressMedia.getValue()) {
                payload = buildFileNameBytes();
                byte[] filebytes;

                try {
                    File file = new File(content);
                    filebytes = new byte[(int) file.length()];
                    FileInputStream fis = new FileInputStream(file);
                    DataInputStream dis = new DataInputStream(fis);
                    dis.readFully(filebytes);
                    dis.close();
                    byte partType = MessageType.VoiceMail.getValue();
                    if (content.endsWith(".mp3")) {
                        partType = MessageType.Mp3.getValue();
                    }
                    parts.add(new MessagePart(partType, filebytes));
                } catch (Exception e) {
                    Session.logError(TAG, "Error reading progress media file to a byte array to add to the data message: " + content + ", will return ok to supress any error messages", e);
                    // A read failure is logged and reported as OK, so the caller shows no error.
                    return ResponseCode.OK.getValue();
                }
            } else if (messageType == MessageType.Sticker.getValue()) {
                // The receipt part ORs the Ack and ReadReceipt flags. Null or empty text is sent
                // as an empty Text part.
                payload = getStickerBytes();
                parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                parts.add(new MessagePart(MessageType.Text.getValue(), MessageUtils.isEmpty(this.text) ? "".getBytes() : this.text.getBytes()));
                // When the resolved extension has the local prefix, the carbon copy carries this
                // user's own extension from preferences; otherwise it carries the recipient's
                // extension. Each branch below repeats this same choice.
                if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                } else {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                }
            } else if (messageType == MessageType.MetaData.getValue()) {
                // The picture is scaled to about 150 pixels and compressed at quality 100 in the
                // format chosen by mediaType.
                payload = buildFriendlyNameBytes();
                Bitmap bm = decodeScaledBitmap(content, 150);
                Bitmap.CompressFormat format = mediaType == MessageType.Jpeg.getValue() ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(format, 100, baos);
                byte[] imageData = baos.toByteArray();
                parts.add(new MessagePart(mediaType, imageData));
                if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                } else {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                }
            } else if (messageType == MessageType.TypingOrSeen.getValue()) {
                payload = buildTypingBytes();
            } else if (messageType == MessageType.Screenshot.getValue()) {
                payload = buildScreenshotBytes();
            } else if (messageType == MessageType.RecallMessage.getValue()) {
                payload = buildRecallBytes();
            } else if ((messageType == MessageType.Text.getValue() ||
                    messageType == MessageType.Sms.getValue() ||
                    messageType == MessageType.EmailTo.getValue())) {
                // An empty email body keeps the plain text path; a non-empty one sends the body as
                // an email.
                boolean isTextMessage = MessageUtils.isEmpty(emailBody);
                if (isTextMessage) {
                    payload = getTextBytes();
                    // The Duration part is added only when a positive duration was set.
                    if (duration > 0) {
                        parts.add(new MessagePart(MessageType.Duration.getValue(), BooleanUtils.intToBytes(duration)));
                    }
                    parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                    if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                    } else {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                    }
                } else {
                    // Overwriting the field means later steps see EmailTo: no caller ID part, no
                    // profile-picture request, and EmailTo as the sent type.
                    messageType = MessageType.EmailTo.getValue();
                    payload = getEmailBodyBytes();
                    parts.add(new MessagePart(MessageType.EmailSubject.getValue(), MessageUtils.isEmpty(emailSubject) ? "".getBytes() : emailSubject.getBytes()));
                    parts.add(new MessagePart(MessageType.Text.getValue(), MessageUtils.isEmpty(text) ? "".getBytes() : text.getBytes()));
                    if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                    } else {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                    }
                    // Subject plus text length gets its own limit check, because payloadSize may
                    // be replaced by a file length further down.
                    size = emailSubject.getBytes().length + text.getBytes().length;
                }
            } else if (messageType == MessageType.VoiceMail.getValue() || messageType == MessageType.VoiceMailGreeting.getValue()) {
                // fileName is content with the voicemail directory prefix removed. The duration
                // measured from that file takes priority; the duration field is a fallback only
                // for greetings.
                payload = readFileBytes();
                fileName = content.replace(StoragePaths.getVoicemailDir(), "");
                int voicemailDuration = new AudioFileInfo(fileName, CallDirection.OUTBOUND).getDuration();
                if (voicemailDuration > 0) {
                    parts.add(new MessagePart(MessageType.Duration.getValue(), BooleanUtils.intToBytes(voicemailDuration)));
                } else if (messageType == MessageType.VoiceMailGreeting.getValue() && duration > 0) {
                    parts.add(new MessagePart(MessageType.Duration.getValue(), BooleanUtils.intToBytes(duration)));
                }
                if (messageType == MessageType.VoiceMail.getValue()) {
                    parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                    if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                    } else {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                    }
                } else {
                    // A greeting carries a zero-valued marker part, then is relabelled VoiceMail,
                    // so it is sent and later checked as VoiceMail.
                    parts.add(new MessagePart(MessageType.VoiceMailGreeting.getValue(), BooleanUtils.intToBytes(0)));
                    messageType = MessageType.VoiceMail.getValue();
                }
            } else if (messageType == MessageType.Jpeg.getValue()) {
                // JPEG and PNG payloads are the scaled, compressed image, not the original file.
                payload = getCompressedImageBytes(Bitmap.CompressFormat.JPEG);
                parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                } else {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                }
            } else if (messageType == MessageType.GpsCoords.getValue()) {
                // The coordinate record is both the main payload and a GpsCoords part. A null
                // record adds no parts and ends in the null-payload return.
                payload = getGpsCoordsBytes();
                if (payload != null) {
                    parts.add(new MessagePart(MessageType.GpsCoords.getValue(), payload));
                    parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                    if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                    } else {
                        parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                    }
                }
            } else if (messageType == MessageType.Png.getValue()) {
                payload = getCompressedImageBytes(Bitmap.CompressFormat.PNG);
                parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                } else {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                }
            } else if (messageType == MessageType.Mp4.getValue()) {
                payload = readFileBytes();
                parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                } else {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                }
            } else if (messageType == MessageType.Binary.getValue()) {
                payload = readFileBytes();
                File file = new File(content);
                parts.add(new MessagePart(MessageType.FileName.getValue(), file.getName().getBytes()));
                parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.Ack.getValue() | ReceiptFlag.ReadReceipt.getValue())));
                if (DbPrefixedMessage.hasLocalPrefix(String.valueOf(userExt))) {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.ownExtToBytes(PreferenceReader.getLong(ChangeDeltaKey.UserExt))));
                } else {
                    parts.add(new MessagePart(MessageType.CarbonCopy.getValue(), BooleanUtils.longToBytes(userExt)));
                }
            } else if (messageType == MessageType.CreditTransfer.getValue()) {
                // The 12-byte transfer record goes in its own part. The main payload then becomes
                // the text bytes, with a receipt part carrying no flags; null text leads to the
                // null-payload return.
                payload = buildCreditTransferBytes(content);
                if (payload != null) {
                    parts.add(new MessagePart(MessageType.CreditTransfer.getValue(), payload));
                    payload = getTextBytes();
                    parts.add(new MessagePart(MessageType.Receipt.getValue(), BooleanUtils.intToBytes(ReceiptFlag.None.getValue())));
                }
            } else if (messageType == MessageType.GroupDetails.getValue()) {
                payload = getGroupDetailsBytes();
            }

            // A null payload comes from an unreadable image or file (or one the heap cannot hold),
            // GPS content without three fields, a bad credit-transfer number, null text or email
            // body, or a type no branch handles. Typing/seen still reports OK; everything else returns 6.
            if (payload == null) {
                if (messageType == MessageType.TypingOrSeen.getValue()) {
                    returnValue = ResponseCode.OK.getValue();
                } else {
                    returnValue = 6;
                }

                return returnValue;
            }

            // For any non-sticker message whose content is set, the on-disk length of content
            // replaces the payload length. So a JPEG is checked against its original file size,
            // not its compressed bytes.
            payloadSize = payload.length;
            if (messageType != MessageType.Sticker.getValue() && MessageUtils.isNotEmpty(content)) {
                payloadSize = new File(content).length();
            }

            // The comparison is inclusive: with a limit of 1000, a 1000-byte payload is already
            // rejected.
            int maxSize = PreferenceReader.getInt(ChangeDeltaKey.MaxUploadMessageBytes);

            boolean tooBigText = false;
            if (size >= maxSize) {
                tooBigText = true;
            }

            if (payloadSize >= maxSize || tooBigText) {
                // Returns the codeAttachmentTooLarge value cast to int; nothing is sent.
                returnValue = (int) codeAttachmentTooLarge;
                return returnValue;
            }

            // Add details if a group message
            if (messageType != MessageType.GroupDetails.getValue() && MessageUtils.isNotEmpty(groupName)) {
                parts.add(new MessagePart(MessageType.GroupDetails.getValue(), (groupId + ";" + groupName).getBytes()));
            }

            // These parts are appended after the group part, so their order in the list follows
            // it.
            addProfilePictureRequest(parts);
            addCallerIdPart(parts);

            // The main part is inserted at index 0 only after every other part has been added, so
            // it always comes first. A credit transfer's main part is sent as Text carrying the
            // text bytes, because its transfer record already went into its own part.
            parts.add(0, new MessagePart(messageType == MessageType.CreditTransfer.getValue() ? MessageType.Text.getValue() : messageType, payload));

            // Upload message
            MessagePayload messagePayload = new MessagePayload(String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserExt)), parts);
            // Only MetaData messages set the origin, and they set it to this user's own extension.
            if (messageType == MessageType.MetaData.getValue()) {
                messagePayload.setOrigin(String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserExt)));
            }

            // Credit transfers are sent with the Text type so this matches the main part's type.
            // Every other type, including the EmailTo and greeting rewrites above, is sent as it
            // stands now.
            int uploadMsgType = messageType == MessageType.CreditTransfer.getValue() ? MessageType.Text.getValue() : messageType;

            // The sender's response is kept in the inherited response field, and its status
            // becomes the return value.
            response = MessageSender.send(userExt, messagePayload, uploadMsgType, options);
            returnValue = response.getStatus().getValue();

            // Show the profile picture depending upon the result
            showProfilePicture(returnValue);

            // A failed typing/seen send is still reported as OK.
            if (returnValue != ResponseCode.OK.getValue() && messageType == MessageType.TypingOrSeen.getValue()) {
                returnValue = ResponseCode.OK.getValue();
            }

            // A positive timestamp triggers a refresh of the conversation with this recipient.
            if (timestamp > 0) {
                Session.refreshConversation(String.valueOf(recipient));
            }
        } catch (Exception e) {
            // Any exception is logged. returnValue keeps whatever it held at that point, which may
            // already be the sender's status.
            Session.logError("Data Message Uploader", "Error sending message to " + recipient, e);
            if (returnValue == -2 && messageType == MessageType.TypingOrSeen.getValue()) {
                returnValue = ResponseCode.OK.getValue();
            }
        } finally {
            // Runs on every path, including the early returns, so running is always cleared.
            running = false;
        }

        if (returnValue == -2 && messageType == MessageType.TypingOrSeen.getValue()) {
            returnValue = ResponseCode.OK.getValue();
        }

        return returnValue;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    /**
     * Null text gives a null payload, and uploadMessage then returns 6.
     */
    protected byte[] getTextBytes() {
        return text == null ? null : text.getBytes();
    }

    /**
     * Normalises the number, resolves its extension and parses it. Only a NumberFormatException
     * returns null; other exceptions reach uploadMessage's catch. The layout is an 8-byte
     * extension followed by a 4-byte duration.
     */
    protected byte[] buildCreditTransferBytes(String _dest) {
        long destUserExt;
        try {
            String normalisedRecipientNumber = NumberNormalizer.normalizeNumber(_dest);
            String destUserExtString = Session.getUserExt(normalisedRecipientNumber);
            destUserExt = Long.parseLong(destUserExtString);
        } catch (NumberFormatException e) {
            Session.logError(TAG, "Invalid uploader userext", e);
            return null;
        }

        byte[] creditTransferBytes = new byte[12];
        ByteBuffer bb = ByteBuffer.wrap(creditTransferBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(destUserExt);
        bb.putInt(duration);
        return creditTransferBytes;
    }

    /**
     * A timestamp of zero or less stops uploadMessage from refreshing the conversation.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEmailBody(String _emailBody) {
        this.emailBody = _emailBody;
    }

    /**
     * Null body gives a null payload and the 6 return.
     */
    protected byte[] getEmailBodyBytes() {
        return emailBody == null ? null : emailBody.getBytes();
    }

    public void setEmailSubject(String _emailSubject) {
        this.emailSubject = _emailSubject;
    }

    /**
     * Reads the whole file at content into memory. Returns null when the file is missing, when the
     * heap cannot hold it, or when closing the stream fails.
     */
    protected byte[] readFileBytes() {
        FileInputStream voiceFile;
        byte[] voiceBytes;
        try {
            File file = new File(content);
            // When the heap cannot grow to hold the file, null is returned, so uploadMessage
            // reports the send as failed.
            Runtime runtime = Runtime.getRuntime();
            // Free room is maxMemory minus memory in use. Example: 256 MB max with 200 MB used
            // leaves 56 MB, so a 60 MB file returns null.
            if (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()) < file.length()) {
                return null;
            }
            voiceBytes = new byte[(int) file.length()];
            voiceFile = new FileInputStream(content);
        } catch (FileNotFoundException e) {
            Session.logError(TAG, "Voicemail File Not Found", e);
            return null;
        }

        try {
            // A read error is logged, and the array is still returned unless the close below also
            // fails.
            voiceFile.read(voiceBytes);
        } catch (IOException e) {
            Session.logError(TAG, "Voicemail Write Error", e);
        }

        try {
            voiceFile.close();
        } catch (IOException e) {
            Session.logError(TAG, "Voicemail Stream Closing Error", e);
            voiceBytes = null;
        }
        return voiceBytes;
    }

    /**
     * Runs on the worker thread; the task's result is uploadMessage's status code.
     */
    @Override
    protected Object doInBackground(Object[] _params) {
        // Initialise parameters.
        return uploadMessage((Void[]) _params);
    }

    /**
     * Throws if no sticker source was set, and uploadMessage's catch handles it.
     */
    protected byte[] getStickerBytes() {
        return stickerSource.getBytes();
    }

    /**
     * Content must be "lat;lon;zoom". Layout is float, float, int zoom, int text length, then the
     * text bytes. Example: text "Home" gives 16 + 4 = 20 bytes. Any other field count returns
     * null; a field that will not parse throws into uploadMessage's catch.
     */
    protected byte[] getGpsCoordsBytes() {
        int payloadsize = 16 + this.text.getBytes().length;
        byte[] payload = null;
        String[] coords = content.split(";");
        if (coords.length == 3) {
            float latitude = Float.parseFloat(coords[0]);
            float longitude = Float.parseFloat(coords[1]);
            int zoom = Integer.parseInt(coords[2]);
            payload = new byte[payloadsize];
            ByteBuffer bb = ByteBuffer.wrap(payload);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putFloat(latitude);
            bb.putFloat(longitude);
            bb.putInt(zoom);
            bb.putInt(this.text.getBytes().length);
            bb.put(this.text.getBytes());
        }
        return payload;
    }

}
