/*
 * Turns each row of a messages cursor into a list item for one conversation and connects that
 * item's taps to resending, playback, viewing and menu actions. buildItemView reads the row's
 * columns, picks a layout from the direction and message type, binds the adapter's view fields to
 * that layout, and then fills the views in a branch for each type. getView and bindView both go
 * through it. The view fields are reassigned for every row built, so at any moment they point at
 * the most recently built row, and each listener is given that row's own values instead. The
 * methods further down (resend, voicemail playback, context menu, forwarding, opening files, group
 * replies) take those row values as parameters and read conversation state held in static fields
 * of MessagesActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.DrawableResources;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MessageUtils;
import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.ResourceStrings;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.b.FileMessageUploader;
import com.peltadex.android.horizoncalllibrary.b.SmsUploader;
import com.peltadex.android.horizoncalllibrary.b.TextMessageUploader;
import com.peltadex.android.horizoncalllibrary.model.IdGenerator;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.g.GroupMessageRequest;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.stickers.StickerFile;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.audio.AudioFileInfo;
import com.peltadex.android.horizoncalllibrary.audio.CallDirection;
import com.peltadex.android.horizoncalllibrary.support.BooleanUtils;
import com.peltadex.android.horizoncalllibrary.support.MenuButton;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * CursorAdapter already provides getFilter, and this class does not override it. Views are built
 * directly in getView rather than through newView.
 */
public class MessageCursorAdapter extends CursorAdapter implements Filterable
{
	/**
	 * The three colors are static and rewritten by every constructor call, so all adapter
	 * instances share the values loaded by the most recent one.
	 */
	static protected int blackColor;

	static protected int whiteColor;

	static protected int conversationsTabColor;

	/**
	 * These view fields hold the views of whichever row buildItemView handled last. They are
	 * overwritten for each row, so any code that runs after a later row is built, such as
	 * setContactImage or updateDeliveryStatus, acts on that later row.
	 */
	TextView messageText;
	TextView deliveryStatusText;
	TextView detailsText;
    TextView playTimeText;
	LinearLayout messageLayout;
	LinearLayout sendLayout;
	LinearLayout playLayout;
	LinearLayout infoLayout;
    ProgressBar sendingProgress;
	ProgressBar playbackProgress;
	ImageView contactImage;
	ImageButton pictureButton;
	VideoView videoView;
	ImageView attachmentImage;
    ImageView locationImage;
    Button loudspeakerButton;

	/**
	 * Replaced on every showContextMenu call, so only the latest menu is kept.
	 */
	protected OptionsMenu optionsMenu;

	/**
	 * Set per row by buildItemView. It is true only for Jpeg, Png and Mp4 messages.
	 */
	protected boolean isPicture = false;

	
	protected LayoutInflater inflater = null;
	protected MessagesActivity activity = null;
	protected int imageMaxSize = 300;
	/**
	 * elapsedRealtime timestamps used to drop repeated taps. lastPlayClickTime gates
	 * handleVoiceMailClick and lastClickTime gates handleMessageClick, each with its own
	 * one-second window.
	 */
	private long lastPlayClickTime = 0;
	private long lastClickTime = 0;

	
	public MessageCursorAdapter(MessagesActivity a, Cursor c)
	{
	    // Flags 0 registers no content observer, so the rows change only when the adapter is given
	    // a different cursor or the list is redrawn.
	    super(a, c, 0);
	    activity = a;

	    // A single inflater is kept and reused for every row that buildItemView inflates.
	    inflater = (LayoutInflater) a.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

	    blackColor = a.getResources().getColor(ColorResources.Black);
	    whiteColor = a.getResources().getColor(ColorResources.White);
	    conversationsTabColor = a.getResources().getColor(ColorResources.TabConversations);
	}

    /**
     * A static override for the contact image in group-chat rows that have a sender. When it is
     * non-null it replaces the image that the sender lookup set just before.
     */
    protected static Bitmap contactBitmap = null;
	/**
	 * Matches phone-like runs: one or more of plus, digit or '#', then at least three characters
	 * from the middle class, ending in a digit. For example "+12 345 678" matches as a single run.
	 * The middle class holds digits, parentheses and the character range from space to '#'.
	 */
	private static String phoneNumberPattern = "[\\+\\d#]+[\\d() -#]{3,}[\\d]+";

	/**
	 * Writes the delivery label for outgoing directions 1 and 3 only. ackCount 3 gives "Delivered
	 * (3) ", 1 gives the plain delivered text, 0 with signalServer gives the sent text, and -1
	 * without signalServer gives the failed text in the failed color.
	 */
	private void updateDeliveryStatus(int direction, int ackCount, boolean signalServer) {
        if (this.deliveryStatusText != null) {
            if (direction == 1 || direction == 3) {
                if (ackCount > 0) {
                    if (ackCount > 1) {
                        this.deliveryStatusText.setText(ResourceStrings.textDelivered + " (" + ackCount + ") ");
                    } else {
                        this.deliveryStatusText.setText(ResourceStrings.textDelivered);
                    }
                } else {
                    // Callers build signalServer as ackCount == 0 plus a status test, so it is
                    // true only when ackCount is 0. A count of 0 with signalServer false leaves
                    // the layout's text unchanged.
                    if (signalServer) {
                        this.deliveryStatusText.setText(ResourceStrings.textSent);
                    } else if (ackCount == -1) {
                        this.deliveryStatusText.setText(ResourceStrings.textFailed);

                        this.deliveryStatusText.setTextColor(MessagesActivity.deliveryFailedColor);
                    }
                }
            }
        }
    }

    /**
     * Retries a message whose status is 4 by starting the uploader for its type, after first
     * calling refreshMessages. For other statuses nothing is sent, and voicemail clicks still
     * pause first.
     */
    final void handleMessageClick(View view, int id, String reference, String message, byte type, int status, int direction, boolean isNew, String fileLocation) {
        if (Session.isInCall() || SystemClock.elapsedRealtime() - lastClickTime < 1000) { //Ignore clicks during a call and clicks within a second of the last one
            return;
        } else {
            // The timestamp is stored only for clicks that pass, so a click ignored during a call
            // does not extend the one-second window.
            lastClickTime = SystemClock.elapsedRealtime();
        }

        // While voicemail is playing, only voicemail rows respond to clicks.
        if (MessagesActivity.isPlayingVoiceMail()) {
            if (type != MessageType.VoiceMail.toByte()) {
                return;
            }
        }

        if (type == MessageType.Text.toByte() || type == MessageType.EmailTo.toByte()) {
            if (status == 4) {
                MessagesActivity.refreshMessages();

                // The message's stored timestamp is looked up and handed to the uploader with the
                // retried message.
                long ts = Session.getMessageTimestamp(id);

                TextMessageUploader textTask = new TextMessageUploader(activity, MessagesActivity.messageHandler, id, reference, message, type, "", ts);
                if (MessagesActivity.isGroupChat) {
                    // An empty groupId becomes -1L. A non-numeric one makes Long.parseLong throw
                    // NumberFormatException out of this method before anything is sent.
                    textTask.setGroupId(MessageUtils.isNotEmpty(MessagesActivity.groupId) ? Long.parseLong(MessagesActivity.groupId) : -1L);
                    textTask.setGroupName(MessagesActivity.groupName);
                } else {
                    // In a one-to-one chat whose number is an email address, the message is sent
                    // as email with its first line as the subject: "Hi\nSee attached" gives the
                    // subject "Hi".
                    if (ViewContactActivity.isEmailAddress(MessagesActivity.phoneNumber)) {
                        textTask.setEmailAddress(MessagesActivity.phoneNumber);
                        textTask.setSubject(message.split("\n")[0]);
                    }
                }
                textTask.execute();
            }
        } else if (type == MessageType.Sms.toByte()) {
            // SMS retries go through SmsUploader and have no group or email settings.
            if (status == 4) {
                MessagesActivity.refreshMessages();
                new SmsUploader(activity, MessagesActivity.messageHandler, id, reference, message, "").execute();
            }
        } else if (type == MessageType.VoiceMail.toByte()) {
            try {
                // Blocks the calling thread for one second. An interrupt ends the wait early, and
                // the interrupt flag is set again rather than lost.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }

            MessagesActivity.isPlayingVoiceMail();

            // Only outgoing voicemail with status 4 is resent, using the stored file name with the
            // OUTBOUND direction. Incoming voicemail clicks do nothing here beyond the pause.
            if (direction == 1) {
                if (status == 4) {
                    String fileName = Session.getMessageFileName(id);
                    long ts = Session.getMessageTimestamp(id);
                    MessagesActivity.resendVoiceMail(id, fileName, new AudioFileInfo(fileName, CallDirection.OUTBOUND),
                            ts);
                }
            }
        } else if (type == MessageType.Sticker.toByte()) {
            // Sticker retries use the file uploader as well, plus a sticker source derived from
            // the file path.
            if (status == 4) {
                MessagesActivity.refreshMessages();

                long ts = Session.getMessageTimestamp(id);
                DataMessageUploader uploadTask = new FileMessageUploader(activity, MessagesActivity.messageHandler, id, reference, message, type, fileLocation, "", ts);
                if (MessagesActivity.isGroupChat) {
                    uploadTask.setGroupId(MessageUtils.isNotEmpty(MessagesActivity.groupId) ? Long.parseLong(MessagesActivity.groupId) : -1L);
                    uploadTask.setGroupName(MessagesActivity.groupName);
                }
                // The sticker source is built from the last two path segments joined with no
                // separator: "stickers/pack7/smile.png" gives f "smile.png" and p
                // "pack7smile.png". A path with no '/' makes tmp.length - 2 equal -1 and the index
                // lookup throws.
                String[] tmp = fileLocation.split("/");
                String f = tmp[tmp.length - 1];
                String p = tmp[tmp.length - 2] + f;
                StickerFile s = new StickerFile(p);
                uploadTask.setStickerSource(s);
                uploadTask.execute();
            }
        } else if (type == MessageType.Jpeg.toByte() || type == MessageType.Png.toByte() || type == MessageType.Mp4.toByte() ||
                type == MessageType.Binary.toByte() || type == MessageType.GpsCoords.toByte()) {
            // Pictures, video, binary files and locations all retry through the same file
            // uploader. Unlike stickers, they set no sticker source.
            if (status == 4) {
                MessagesActivity.refreshMessages();

                long ts = Session.getMessageTimestamp(id);
                DataMessageUploader uploadTask = new FileMessageUploader(activity, MessagesActivity.messageHandler, id, reference, message, type, fileLocation, "", ts);
                if (MessagesActivity.isGroupChat) {
                    uploadTask.setGroupId(MessageUtils.isNotEmpty(MessagesActivity.groupId) ? Long.parseLong(MessagesActivity.groupId) : -1L);
                    uploadTask.setGroupName(MessagesActivity.groupName);
                }
                uploadTask.execute();
            }
        }
    }

    /**
     * Maps a status to the action button background: 0 is play, 1 is delete, 2 and 3 are
     * recording, 4 and 6 are send, and anything else is 0. Callers pass the result to
     * setBackgroundResource, where 0 removes the background. isNew is not read.
     */
    public int getActionIcon(int status, boolean isNew) {
        int id;

        if (status == 0) id = DrawableResources.play;
        else if (status == 1) id = DrawableResources.delete;
        else if (status == 2) id = DrawableResources.recording;
        else if (status == 3) id = DrawableResources.recording;
        else if ((status == 4) || (status == 6)) id = DrawableResources.send;
        else id = 0;
        return id;
    }

    /**
     * One factory is shared by all instances. newSpannable wraps the content in a new Spannable
     * from it and does not use its context argument.
     */
    static protected final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public Spannable newSpannable(Context context, CharSequence content) {
        return spannableFactory.newSpannable(content);
    }

	/**
	 * Builds one complete row. It reads the current cursor row, inflates a layout chosen by
	 * direction and type, binds the view fields, sets the text, dates and contact image, attaches
	 * listeners, then runs the branch for the type. The cursor must already be positioned. For
	 * directions 0 to 3 a fresh view is inflated in place of convertView.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected View buildItemView(Cursor cursor, View convertView, ViewGroup parent) {
        int messageId;
        String messageText;
        int messageDirection;
        byte messageType;
        String date;
        String date2;
        int messageStatus;
        int messageIsNew;
        String reference;
        String reference2 = "";
        boolean isNew;
        boolean isCarbonCopy;
        int ackCount;

        // Column indexes are looked up again for every row. All of these columns except Reference2
        // must be present in the cursor's query, because the values below are read without
        // checking for -1.
        int iID = cursor.getColumnIndex("_id");
        int iDirection = cursor.getColumnIndex("Direction");
        int iMessage = cursor.getColumnIndex("Message");
        int iType = cursor.getColumnIndex("Type");
        int iDate = cursor.getColumnIndex("Date");
        int iDate2 = cursor.getColumnIndex("Data2");
        int iStatus = cursor.getColumnIndex("Status");
        int iIsNew = cursor.getColumnIndex("Is_New");
        // The Reference column is used below as the file path for picture, video, binary and
        // sticker rows, and as the address shown for EmailTo rows.
        int iFileLocation = cursor.getColumnIndex("Reference");
        int iHeaderId = cursor.getColumnIndex("HeaderId");
        int iChatSmsId = cursor.getColumnIndex("MessageId");
        int iIsCarbonCopy = cursor.getColumnIndex("Is_CarbonCopy");
        int iAckCount = cursor.getColumnIndex("AckCount");

        // Reference2 is optional. When it is absent the index stays -1 and reference2 is empty,
        // which skips the group-chat sender handling and the profile handler in the context menu.
        int iReference2 = -1;
        try {
            iReference2 = cursor.getColumnIndexOrThrow("Reference2");
        } catch (IllegalArgumentException e) {

        }

        messageId = cursor.getInt(iID);
        messageDirection = cursor.getInt(iDirection);
        messageText = cursor.getString(iMessage);
        // Type is narrowed to a byte so it can be compared with the MessageType toByte values.
        messageType = (byte) cursor.getInt(iType);
        date = cursor.getString(iDate);
        // The second date string comes from the Data2 column, not from a column named Date2.
        date2 = cursor.getString(iDate2);
        messageStatus = cursor.getInt(iStatus);
        messageIsNew = cursor.getInt(iIsNew);
        isNew = BooleanUtils.toBoolean(messageIsNew);
        reference = cursor.getString(iFileLocation);
        cursor.getLong(iChatSmsId);
        long headerId =  cursor.getLong(iHeaderId);
        // Any non-zero Is_CarbonCopy value counts as a carbon copy.
        if (cursor.getInt(iIsCarbonCopy) == 0) {
            isCarbonCopy = false;
        } else {
            isCarbonCopy = true;
        }
        // ackCount drives the delivery label and, for text rows, whether the send button may
        // appear.
        ackCount = cursor.getInt(iAckCount);

        if (iReference2 > -1) {
            reference2 = cursor.getString(iReference2);
        } else {
            reference2 = "";
        }


        isPicture = messageType == MessageType.Jpeg.toByte() || messageType == MessageType.Png.toByte() ||
                messageType == MessageType.Mp4.toByte();


        // Within direction 0, carbon-copy picture, voicemail and plain messages use the outgoing
        // "to" layouts. Direction 2 chooses SMS layouts by the same flag, and direction 3 always
        // uses the outgoing SMS layout.
        switch (messageDirection) {
            case 0:
                if(isPicture) {
                    if (isCarbonCopy) {
                        convertView = inflater.inflate(LayoutResources.message_picture_to_listitem, parent, false);
                    } else {
                        convertView = inflater.inflate(LayoutResources.message_picture_from_listitem, parent, false);
                    }
                }
                else if (messageType == MessageType.VoiceMail.toByte()) {
                    if (isCarbonCopy) {
                        convertView = inflater.inflate(LayoutResources.voicemail_to_listitem, parent, false);
                    } else {
                        convertView = inflater.inflate(LayoutResources.voicemail_from_listitem, parent, false);
                    }
                }
                else if (messageType == MessageType.GroupManagement.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_invite_listitem, parent, false);
                }
                else if (messageType == MessageType.Sticker.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_sticker_from_listitem, parent, false);
                }
                else if (messageType == MessageType.Advert.toByte()) {
                    convertView = inflater.inflate(LayoutResources.advert_messaging, parent, false);
                }
                else if (messageType == MessageType.GroupDetails.toByte() || messageType == MessageType.Screenshot.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_group_admin_listitem, parent, false);
                } else if (messageType == MessageType.EmailFrom.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_email_from_listitem, parent, false);
                } else {
                    if (isCarbonCopy) { //TO Group Message
                        convertView = inflater.inflate(LayoutResources.message_to_listitem, parent, false);
                    } else { //FROM Group Message
                        convertView = inflater.inflate(LayoutResources.message_from_listitem, parent, false);
                    }

                }
                break;
            case 1:
                if (isPicture) {
                    convertView = inflater.inflate(LayoutResources.message_picture_to_listitem, parent, false);
                } else if (messageType == MessageType.Sticker.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_sticker_to_listitem, parent, false);
                } else if (messageType == MessageType.VoiceMail.toByte()) {
                    convertView = inflater.inflate(LayoutResources.voicemail_to_listitem, parent, false);
                } else if (messageType == MessageType.GroupDetails.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_group_admin_listitem, parent, false);
                } else if (messageType == MessageType.EmailTo.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_email_to_listitem, parent, false);
                } else if (messageType == MessageType.Sms.toByte()) {
                    convertView = inflater.inflate(LayoutResources.message_sms_to_listitem, parent, false);
                } else {
                    convertView = inflater.inflate(LayoutResources.message_to_listitem, parent, false);
                }
                break;
            case 2:
                if (isCarbonCopy) {
                    convertView = inflater.inflate(LayoutResources.message_sms_to_listitem, parent, false);
                } else {
                    convertView = inflater.inflate(LayoutResources.message_sms_from_listitem, parent, false);
                }
                break;
            case 3:

                convertView = inflater.inflate(LayoutResources.message_sms_to_listitem, parent, false);
                break;
            default:
                break;
            }

        // Every layout chosen above must supply the views that are used below without a null
        // check: the message, info, send and play layouts, message text, picture button, video
        // view, attachment image, and both progress bars. deliveryStatusText and locationImage are
        // checked for null before use.
        messageLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutMessage);
        sendLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutSendMessage);
        playLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutPlayMessage);
        infoLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutInfo);
        this.messageText = (TextView) convertView.findViewById(IdResources.textViewMessage);
        // The result is null when the layout has no delivery status view, and updateDeliveryStatus
        // then returns without doing anything for that row.
        this.deliveryStatusText = convertView.findViewById(IdResources.textViewDeliveryStatus) == null ? null : (TextView) convertView.findViewById(IdResources.textViewDeliveryStatus);
        this.sendingProgress = (ProgressBar) convertView.findViewById(IdResources.progressBarSending);
        this.playbackProgress = (ProgressBar) convertView.findViewById(IdResources.progressBarPlayback);
        this.detailsText = (TextView) convertView.findViewById(IdResources.textViewDetails);
        this.contactImage = (ImageView) convertView.findViewById(IdResources.imageViewContact);
        this.pictureButton = (ImageButton) convertView.findViewById(IdResources.imageButtonPicture);
        this.videoView = (VideoView) convertView.findViewById(IdResources.videoViewVideo);
        this.playTimeText = (TextView) convertView.findViewById(IdResources.textViewPlayTime);
        this.attachmentImage = (ImageView) convertView.findViewById(IdResources.imageViewAttachment);
        this.locationImage = (ImageView) convertView.findViewById(IdResources.imageViewLocation);
        this.loudspeakerButton = (Button) convertView.findViewById(IdResources.buttonLoudspeaker);

        // Playback progress is set on a 0 to 100 scale.
        this.playbackProgress.setMax(100);

        // This is the conversation's number, not this row's Reference column. The Reference column
        // goes to listeners as reference.
        String conversationNumber = MessagesActivity.phoneNumber;

        sendingProgress.setVisibility(View.GONE);
        Spannable messageSpan;
        // Binary rows and rows with a null Message column get an empty span. Their visible text,
        // if any, is set in the branch for their type.
        if (messageText == null || messageType == MessageType.Binary.toByte()) {
            messageSpan = new SpannableStringBuilder("");
        }
        else {
            messageSpan = newSpannable(activity, messageText);
            // Each phone-like run in the text gets a PhoneLinkSpan over its exact range. The
            // Matcher is not a span of messageSpan, so getSpanFlags returns 0 and every span is
            // set with flags 0.
            Matcher contactMatcher = Pattern.compile(phoneNumberPattern).matcher(messageText);
            while (contactMatcher.find()) {
                int start = contactMatcher.start();
                int end = contactMatcher.end();
                 int flags = messageSpan.getSpanFlags(contactMatcher);
                 String strFromSpan = messageText.substring(start, end);
                 messageSpan.setSpan(new PhoneLinkSpan(this, strFromSpan), start, end, flags);
             }
            // LinkMovementMethod makes the spans respond to taps. The auto-link mask adds web,
            // email and map links whenever text is set on this view later.
            this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
            this.messageText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        }

        String sendString = "";
        // d1 and d2 start at the current time and are passed to the two date formatters. The day
        // comparison and the ordering test below read them after those calls.
        Date d1 = new Date();
        Date d2 = new Date();

        // When headerId is 0, the group date text is the same as the message date text.
        String dateString = MessagesActivity.formatMessageDate(date, date2, d1);
        String groupDateString = "";
        if (headerId == 0) {
        	groupDateString = dateString;
        } else {
            groupDateString = ActiveAdvertsFragment.formatTimestamp(headerId, d2);
        }

        int minBreakDelta = PreferenceReader.getInt(ChangeDeltaKey.SendReceivedDelta);
        boolean olderMessage;
        // olderMessage is true when the message date lies before the group date.
        if (d1.getTime() < d2.getTime()) {
            olderMessage = true;
        } else{
        	olderMessage = false;
        }
        // sameDate decides, for incoming rows, whether the details line shows both dates or the
        // group date alone.
        boolean sameDate = MessagesActivity.isSameDay(d1, d2);

        boolean showDate = true;
        if(d1.getTime() - d2.getTime() <= minBreakDelta  && olderMessage) {
            showDate = false;
        }

        // Incoming rows show "message date (group date)" when both dates fall on the same day, and
        // otherwise only the group date. Every other direction shows the message date with a
        // leading space.
        if (messageDirection == 0) {
	        if (sameDate) {
	        	sendString = dateString + " (" + groupDateString + ")";
	        } else {
	        	sendString = groupDateString;
	        }
        } else {
            sendString = " " + dateString;
        }

 		if (this.detailsText != null) {
            this.detailsText.setText(sendString);
        }

 		// Only directions 0 and 2 get a contact image. The longer prefix is tested first because a
 		// number starting with "009991767" also starts with "009991". Each avatar is decoded once
 		// and cached in a static field of MessagesActivity.
 		if (messageDirection == 0 || messageDirection == 2) {
 			//Set Contact Image
 			if (MessagesActivity.phoneNumber.startsWith("009991767")) {
                if (MessagesActivity.customerServiceAvatar == null) {
                    MessagesActivity.customerServiceAvatar  = BitmapFactory.decodeResource(activity.getResources(), DrawableResources.customer_service_avatar);
                }
                setContactImage(MessagesActivity.customerServiceAvatar);
            } else {
                if (MessagesActivity.phoneNumber.startsWith("009991")) {
                    if (MessagesActivity.appUserAvatar == null) {
                        MessagesActivity.appUserAvatar = Session.getRoundedBitmap(
                                BitmapFactory.decodeResource(activity.getResources(), DrawableResources.icon_app_user));
                    }
                    setContactImage(MessagesActivity.appUserAvatar);
                }
            }

            this.contactImage.setVisibility(View.VISIBLE);

 			// In group chats the sender comes from Reference2. Without one, nothing further is
 			// changed here for the details line or the image.
 			if (MessagesActivity.isGroupChat) {
                if (MessageUtils.isNotEmpty(reference2)) {
                    if (MessagesActivity.phoneNumber.startsWith("009991")) {
                        this.detailsText.setText(MessagesActivity.groupName + " - " + sendString);
                    } else {
                        // When the sender's formatted number starts with "999" or "+999", the
                        // sender is left out of the details line and only sendString is shown.
                        String sender = Session.formatPhoneNumber(reference2, false);
                        if (sender.startsWith("999") || sender.startsWith("+999")) {
                            this.detailsText.setText(sendString);
                        } else {
                            sender = Session.formatPhoneNumber(reference2, false);
                            this.detailsText.setText(sender + " - " + sendString);
                            setContactImage(Session.getContactBitmap(sender));
                        }
                    }

                    //Set Contact Image
                    if (messageType != MessageType.GroupDetails.toByte() && messageType != MessageType.Screenshot.toByte()) {
                        // A contact id that does not parse is logged and left at -1 before the two
                        // photo lookups run.
                        String strContactId = MessagesActivity.getContactId(activity, reference2);
                        long contactId = -1;
                        try {
                            contactId = Long.parseLong(strContactId);
                        } catch (NumberFormatException ex) {
                            Session.logError(MessagesActivity.TAG, "Invalid Contact ID", ex);
                        }

                        Bitmap bmp = null;

                        if (MessageUtils.isNotEmpty(reference2)) {
                            try {
                                bmp = Session.getContactPhotoByNumber(activity, Long.parseLong(Session.stripPhoneNumber(reference2)));
                            } catch (Exception ex) {
                                Session.logWarning(MessagesActivity.TAG, "Error loading contacts picture for " + Session.stripPhoneNumber(reference2));
                            }
                        }

                        if (bmp == null) {
                            bmp = Session.getContactPhoto(activity, contactId, true, true);
                        }
                    }

                    // When the static contactBitmap is set, it replaces the image set from the
                    // sender lookup above.
                    if (contactBitmap != null) {
                        setContactImage(contactBitmap);
                    } else {
                        if (!MessagesActivity.isGroupChat) {
                            setContactImage(Session.getRoundedBitmap(BitmapFactory.decodeResource(activity.getResources(), DrawableResources.default_avatar)));
                        }
                    }
                    this.contactImage.setVisibility(View.VISIBLE);
                }
            } else {
 				//Set Contact Image
 				String strContactId = MessagesActivity.getContactId(activity, MessagesActivity.phoneNumber);
 				long contactId = -1;
 				try {
 					contactId = Long.parseLong(strContactId);
 				} catch (NumberFormatException ex) {
 					Session.logError(MessagesActivity.TAG, "Invalid Contact ID", ex);
 				}
 				
 				Bitmap bmp = null; 			
 				if (MessageUtils.isNotEmpty(MessagesActivity.phoneNumber)) {
 					try {
 						bmp = Session.getContactPhotoByNumber(activity, Long.parseLong(MessagesActivity.phoneNumber));
 					} catch (Exception ex) {
 						Session.logWarning(MessagesActivity.TAG, "Error loading contacts picture for " + Session.stripPhoneNumber(MessagesActivity.phoneNumber));
 					}
 				}
 				
 				if (bmp == null) {
 					bmp = Session.getContactPhoto(activity, contactId, true, true); 					
 				}
 			
 				if (bmp != null) {
 			        setContactImage(bmp);
 			    } else {
 			        MessagesActivity.contactAvatar = Session.getContactBitmap(MessagesActivity.titleText.getText().toString());
 			        setContactImage(MessagesActivity.contactAvatar);
 			    }
 		
 			    this.contactImage.setVisibility(View.VISIBLE);
 			}
 		}

        // Listeners capture this row's values now, because the adapter's view fields point at
        // another row once the next row is built. Click listeners receive conversationNumber,
        // while the long-click ones receive Reference2 and the row's Reference.
        this.messageLayout.setOnClickListener(new MessageClickListener(this, messageId, conversationNumber, messageType, messageStatus, messageDirection, isNew));

        this.infoLayout.setOnClickListener(new ClickListener(this, messageId, isNew, messageText));

        this.sendLayout.setOnClickListener(new ViewClickListener(this, messageId, conversationNumber, messageText, messageType, messageStatus, messageDirection, isNew, reference));
        
        this.messageText.setOnClickListener(new ViewItemClickListener(this, messageId, conversationNumber, messageText, messageType, messageStatus, messageDirection, isNew, reference));
		
        //Show Context Menu
        this.messageLayout.setOnLongClickListener(new ItemLongClickListener(this, messageId, messageText, isNew, messageType, messageDirection, reference2, reference));
		
        this.messageText.setOnLongClickListener(new ItemLongClickHandler(this, messageId, messageText, isNew, messageType, messageDirection, reference2, reference));
        
        this.sendLayout.setOnLongClickListener(new MenuLongClickListener(this, messageId, messageText, isNew, messageType, messageDirection, reference2, reference));

        this.playLayout.setOnClickListener(new PrefixedSendClickListener(this, messageDirection, messageId, isNew, messageStatus));

        this.playLayout.setOnLongClickListener(new RowLongClickListener(this, messageId, messageText, isNew, messageType, messageDirection, reference2, reference));

        this.pictureButton.setOnLongClickListener(new CardLongClickListener(this, messageId, messageText, isNew, messageType, messageDirection, reference2, reference));

        this.videoView.setOnLongClickListener(new TileLongClickListener(this, messageId, messageText, isNew, messageType, messageDirection, reference2, reference));
        
        // The attachment icon starts hidden on every row, and only the Binary branch shows it
        // again.
        this.attachmentImage.setVisibility(View.GONE);

        // For text and SMS rows the send button is hidden first. It is shown again only for status
        // 4 or 6 with no acknowledgements yet. Status 5 shows the sending spinner, and status 9
        // writes the suspended label into the delivery status view.
        if(messageType == MessageType.Text.toByte() || messageType == MessageType.Sms.toByte()) {
            pictureButton.setVisibility(View.GONE);
            this.videoView.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);

            sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));
            // htmlEncode escapes markup characters and each newline becomes <br/>, so "a<b\nc" is
            // shown as "a<b" on one line and "c" on the next. The text is rebuilt from
            // messageSpan.toString(), which carries no spans.
            this.messageText.setText(Html.fromHtml(TextUtils.htmlEncode(messageSpan.toString()).replace("\n", "<br/>")));

            // signalServer is true only for an unacknowledged row with status 0, which gives the
            // sent label.
            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && messageStatus == 0);

            if (messageStatus == 5) {
                this.sendingProgress.setVisibility(View.VISIBLE);
            } else if ((messageStatus == 4 || messageStatus == 6) && ackCount == 0) {
                sendLayout.setVisibility(View.VISIBLE);
            } else {
                if (messageStatus == 9) {
                    // deliveryStatusText is used here without a null check, so any layout for a
                    // row that can reach status 9 must include it.
                    this.deliveryStatusText.setText(MessagesActivity.textSendSuspended);
                } else {
                    sendLayout.setVisibility(View.GONE);
                }
            }
        } else if (messageType == MessageType.VoiceMail.toByte()) {
            // Remove profile image for audio messages
            this.contactImage.setVisibility(View.GONE);

            // These three views exist only in the voicemail layouts; the main layout gets a view
            // listener that carries Reference2.
            LinearLayout audioLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutRecording);
            LinearLayout mainLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutFullWidthMessageItem);
            LinearLayout playTimeLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutLine);

            mainLayout.setOnClickListener(new ViewItemClickListener(this, messageId, conversationNumber, messageText, messageType, messageStatus, messageDirection, isNew, reference2));

            // Direction 0 maps to INBOUND and any other direction to OUTBOUND. That direction is
            // passed with the stored file name to AudioFileInfo, whose duration fills the play
            // time.
            CallDirection callDirection = messageDirection == 0 ? CallDirection.INBOUND : CallDirection.OUTBOUND;
            String audioFile = Session.getMessageFileName(messageId);
            AudioFileInfo audioFileInfo = new AudioFileInfo(audioFile, callDirection);

            this.messageText.setVisibility(View.GONE);
            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && messageStatus == 7);
            this.playTimeText.setText(MessagesActivity.formatDuration(audioFileInfo.getDuration()));

            if (messageDirection == 0) {
                this.playTimeText.setTextColor(whiteColor);
            } else {
                this.playTimeText.setTextColor(blackColor);
            }

            loudspeakerButton.setOnClickListener(new SpeakerClickListener(this));

            // Status 5 shows only the spinner. Status 0 shows the play controls without send, and
            // status 4 adds the send button. Any other status keeps the layout's defaults.
            if (messageStatus == 5) {
                audioLayout.setVisibility(View.GONE);
                this.sendingProgress.setVisibility(View.VISIBLE);
            } else {
                if (messageStatus == 0) {
                    audioLayout.setVisibility(View.GONE);
                    this.playTimeText.setVisibility(View.VISIBLE);

                    this.playTimeText.setText(MessagesActivity.formatDuration(audioFileInfo.getDuration()));
                    playLayout.setBackgroundResource(DrawableResources.play);
                    playLayout.setVisibility(View.VISIBLE);

                    this.sendLayout.setVisibility(View.GONE);
                    this.playbackProgress.setVisibility(View.VISIBLE);
                    this.loudspeakerButton.setVisibility(View.GONE);
                    this.detailsText.setVisibility(View.VISIBLE);
                } else if (messageStatus == 4) {
                    audioLayout.setVisibility(View.GONE);
                    this.playTimeText.setVisibility(View.VISIBLE);
                    this.playTimeText.setText(MessagesActivity.formatDuration(audioFileInfo.getDuration()));
                    playLayout.setBackgroundResource(DrawableResources.play);
                    playLayout.setVisibility(View.VISIBLE);
                    this.sendLayout.setBackgroundResource(DrawableResources.send);
                    this.sendLayout.setVisibility(View.VISIBLE);
                    this.playbackProgress.setVisibility(View.VISIBLE);
                    this.loudspeakerButton.setVisibility(View.GONE);
                }
            }
            // The message text was hidden above, so this text is set but not shown.
            this.messageText.setText(Html.fromHtml(TextUtils.htmlEncode(messageSpan.toString()).replace("\n", "<br/>")));
        }
        else if (messageType == MessageType.Sticker.toByte()) {
            // Sticker rows: when there is no path, the loading drawable is shown. When the path's
            // file is missing, the loading drawable is shown and a download starts for the sticker
            // id. When the file exists, it is sized and loaded, and it gets a tap handler if its
            // metadata has a "url".
            this.sendLayout.setVisibility(View.GONE);
            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && (messageStatus == 7 || messageStatus == 0));
                if (reference == null) {
                    this.pictureButton.setBackground(MessagesActivity.stickerLoadingDrawable);
                } else {
                    File imageFile = new File(reference);
                    if (!imageFile.exists()) {
                        this.pictureButton.setBackground(MessagesActivity.stickerLoadingDrawable); //Set background to loading in the meantime
                        try {
                            String f = StickerFile.getStickerId(reference);
                            new StickerDownloadTask(this, activity, f, this.sendingProgress, false).execute(new String[]{});
                        } catch (Exception e) {
                            Session.logError(MessagesActivity.TAG, "Unable to retrieve sticker", e);
                        }
                    } else {
                        try {
                            String sf = StickerFile.getStickerId(reference);
                            JSONObject metadata = new JSONObject(Session.readFile(StickerFile.getMetadataFolder(sf), StickerFile.getMetadataFileName(sf)));
                            if (metadata.has("url")) {
                                String link = metadata.getString("url");
                                pictureButton.setOnClickListener(new StickerUrlClickListener(this, link));
                            }

                            // The scale doubles while both halved dimensions stay at least 320.
                            // For 1280x960: scale 1 gives 640 and 480, so it doubles. Scale 2
                            // gives 320 and 240, and 240 fails, so the button becomes 640x480.
                            int scale = 1;
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            try (FileInputStream in = new FileInputStream(imageFile)) {
                                BitmapFactory.decodeStream(in, null, opts);
                            }
                            int maxWidth = 320;
                            while((opts.outWidth / scale / 2 >= maxWidth) && (opts.outHeight / scale / 2 >= maxWidth)) {
                                scale *= 2;
                            }

                            int width = opts.outWidth / scale;
                            int height = opts.outHeight / scale;
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);
                            // Any failure while reading the metadata or the bounds is swallowed.
                            // The button keeps its layout size and gets no url handler, but the
                            // sticker is still shown and loaded below.
                            pictureButton.setLayoutParams(linearParams);
                        } catch (FileNotFoundException f_err) {
                        }
                        catch (Exception tmpE) {

                        }

                        this.pictureButton.setVisibility(View.VISIBLE);
                        this.sendLayout.setVisibility(View.GONE);
                        this.videoView.setVisibility(View.GONE);

                        this.pictureButton.setTag("R" + new Random(System.currentTimeMillis()));
                        new StickerLoadTask(this, this.pictureButton).execute((Object[]) new String[]{reference});
                        this.sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));

                        // Status 5 shows the spinner. Status 4 or 6 shows the send button, and
                        // every other status keeps it hidden.
                        if (messageStatus == 5) {
                            this.sendingProgress.setVisibility(View.VISIBLE);
                        } else if (messageStatus != 4 && messageStatus != 6) {
                            this.sendLayout.setVisibility(View.GONE);
                        } else {
                            sendLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
        }
		else if (messageType == MessageType.Jpeg.toByte() || messageType == MessageType.Png.toByte()) {
            // For pictures, a missing file or path shows a not-found message built from the path.
            // A present file is sized by the same rule, loaded into the picture button, and opened
            // by AttachmentClickListener when tapped.
            this.sendLayout.setVisibility(View.GONE);
            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && (messageStatus == 7 || messageStatus == 0));
			if (reference == null) {
                this.messageText.setText(MessagesActivity.textFileNotFound + " " + reference + " " + MessagesActivity.textFileNotFoundSuffix);
            } else {
                File imageFile = new File(reference);
                if (!imageFile.exists()) {
                    this.messageText.setText(MessagesActivity.textFileNotFound + " " + reference + " " + MessagesActivity.textFileNotFoundSuffix);
                } else {
                    try {
                        // Same halving rule as for stickers. Here only an IOException is caught, so
                        // any other exception propagates out of buildItemView.
                        int scale = 1;
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        try (FileInputStream in = new FileInputStream(imageFile)) {
                            BitmapFactory.decodeStream(in, null, opts);
                        }
                        int maxWidth = 320;
                        while((opts.outWidth / scale / 2 >= maxWidth) && (opts.outHeight / scale / 2 >= maxWidth)) {
                            scale *= 2;
                        }

                        int width = opts.outWidth / scale;
                        int height = opts.outHeight / scale;
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);
                        pictureButton.setLayoutParams(linearParams);
                    } catch (IOException f_err) {
                    }
                    this.pictureButton.setVisibility(View.VISIBLE);
                    this.sendLayout.setVisibility(View.GONE);
                    this.videoView.setVisibility(View.GONE);

					this.pictureButton.setTag("R" + (new Random(System.currentTimeMillis())));
					new StickerLoadTask(this, pictureButton).execute((Object[]) new String[]{reference});
                    this.pictureButton.setOnClickListener(new AttachmentClickListener(this, reference));

                    // sendLayout was hidden at the start of the branch and may be shown again here
                    // depending on status.
                    this.sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));

                    if(messageStatus == 5){
                        this.sendingProgress.setVisibility(View.VISIBLE);
                    }
                    else if (messageStatus != 4 && messageStatus != 6) {
                        this.sendLayout.setVisibility(View.GONE);
                    } else {
                        this.sendLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
		}
		else if(messageType == MessageType.Mp4.toByte()) {
            this.sendLayout.setVisibility(View.GONE);
            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && messageStatus == 7);

			if (reference == null) {
                this.messageText.setText(MessagesActivity.textFileNotFound + " " + reference + " " + MessagesActivity.textFileNotFoundSuffix);
            } else {
                // A missing video hides both the video view and the picture button. A present
                // video shows a thumbnail on the picture button, while the VideoView itself stays
                // hidden.
                File videoFile = new File(reference);
                if (!videoFile.exists()) {
                    this.messageText.setText(MessagesActivity.textVideoNotFound + " " + reference + " " + MessagesActivity.textFileNotFoundSuffix);
					this.videoView.setVisibility(View.GONE);
                    this.pictureButton.setVisibility(View.GONE);
                } else {
                    this.videoView.setVisibility(View.GONE);
                    this.pictureButton.setVisibility(View.VISIBLE);
                    // createVideoThumbnail can return null, and in that case the button keeps its
                    // layout image with no scaling.
                    Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(reference, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (thumbNail != null) {
                        // Same halving rule applied to the thumbnail bitmap. For example, a
                        // 512x384 thumbnail keeps scale 1 because 512 / 2 is below 320, so it is
                        // drawn at 512x384.
                        int w = 320;
                        int scale = 1;
                        while ((thumbNail.getWidth() / scale / 2 >= w) && (thumbNail.getHeight() / scale / 2 >= w)) {
                            scale *= 2;
                        }

                        int width = thumbNail.getWidth() / scale;
                        int height = thumbNail.getHeight() / scale;
                        Bitmap scaledThumb = Bitmap.createScaledBitmap(thumbNail, width, height, false);
                        this.pictureButton.setImageBitmap(scaledThumb);
                    }

                    this.pictureButton.setOnClickListener(new AttachmentClickListener(this, reference));

					// Only incoming videos show the play layout, and its handler opens the file in
					// place of the one set for every row above.
					if(messageDirection == 0) {
                        this.playLayout.setVisibility(View.VISIBLE);
                        this.playLayout.setOnClickListener(new AttachmentClickListener(this, reference));
                    }

                    this.sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));

                    if (messageStatus == 5) {
                        this.sendingProgress.setVisibility(View.VISIBLE);
                    } else if (messageStatus != 4 && messageStatus != 6) {
                        if (messageStatus == 0) {
                            this.sendLayout.setVisibility(View.VISIBLE);
                            // Status 0 replaces the send button's click handler set earlier for
                            // every row with one that opens this video.
                            this.sendLayout.setOnClickListener(new AttachmentClickListener(this, reference));
                        } else {
                            this.sendLayout.setVisibility(View.GONE);
                        }
                    } else {
                        this.sendLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
		}
		else if(messageType == MessageType.Binary.toByte()) {
            // new File(reference) requires a non-null Reference for binary rows.
            this.pictureButton.setVisibility(View.GONE);
            this.videoView.setVisibility(View.GONE);
            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && messageStatus == 7);
            this.sendLayout.setVisibility(View.GONE);
            this.sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));

            File imageFile = new File(reference);
            if (!imageFile.exists()) {
                this.messageText.setText(ResourceStrings.textAttachmentNotFound + " " + reference + " " + MessagesActivity.textFileNotFoundSuffix);
				this.videoView.setVisibility(View.GONE);
                this.pictureButton.setVisibility(View.GONE);
            } else {
                // The file name is shown underlined, and both the icon and the text open the file
                // when tapped.
                this.attachmentImage.setVisibility(View.VISIBLE);
                this.attachmentImage.setOnClickListener(new AttachmentClickListener(this, reference));
                String fileName = imageFile.getName();
                SpannableString sString = new SpannableString(fileName);
                sString.setSpan(new UnderlineSpan(), 0, fileName.length(), 0);
                this.messageText.setText(sString);
                this.messageText.setOnClickListener(new AttachmentClickListener(this, reference));

                // Here status 5 shows the send layout rather than the spinner, as do statuses 4
                // and 6. Other statuses keep the send layout hidden.
                if (messageStatus == 5) {
                    this.sendLayout.setVisibility(View.VISIBLE);
                } else if (messageStatus == 4 || messageStatus == 6) {
                    this.sendLayout.setVisibility(View.VISIBLE);
                }
            }

        } else if (messageType == MessageType.GpsCoords.toByte()) {
            // Only some layouts contain a location image, hence the null check. Both the image and
            // the message text open the location using the row's Reference and text.
            if (this.locationImage != null) {
                this.locationImage.setVisibility(View.VISIBLE);
                this.locationImage.setOnClickListener(new LocationClickListener(this, reference, messageText));
            }

            this.videoView.setVisibility(View.GONE);
            this.sendLayout.setVisibility(View.GONE);
            this.sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));
            if (messageStatus == 5) {
                this.sendLayout.setVisibility(View.VISIBLE);
            } else if (messageStatus == 4 || messageStatus == 6) {
                this.sendLayout.setVisibility(View.VISIBLE);
            }

            this.messageText.setOnClickListener(new LocationClickListener(this, reference, messageText));

            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && (messageStatus == 7 || messageStatus == 0));
        } else if (messageType == MessageType.GroupManagement.toByte()) {
            this.pictureButton.setVisibility(View.GONE);
            this.videoView.setVisibility(View.GONE);
            this.sendLayout.setVisibility(View.GONE);


            LinearLayout buttonLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutButtons);
            final Button yesButton = (Button) convertView.findViewById(IdResources.buttonAcceptInvite);
            final Button noButton = (Button) convertView.findViewById(IdResources.buttonRejectInvite);
            final TextView replySent = (TextView) convertView.findViewById(IdResources.textViewReplySent);

            // isNew comes from the Is_New column. When it is set, the accept and reject buttons
            // are shown; otherwise the "reply sent" label replaces them.
            if (isNew) {
                buttonLayout.setVisibility(View.VISIBLE);
                replySent.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.GONE);
                replySent.setVisibility(View.VISIBLE);
            }

            yesButton.setOnClickListener(new AcceptInviteClickListener(this, messageId));

            noButton.setOnClickListener(new RejectInviteClickListener(this, messageId));

        } else if (messageType == MessageType.GroupDetails.toByte() || messageType == MessageType.Screenshot.toByte()) {
                this.pictureButton.setVisibility(View.GONE);
                this.videoView.setVisibility(View.GONE);
                this.sendLayout.setVisibility(View.GONE);

                this.sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));
                // setPadding takes pixels, so 5 and 1 are raw pixels, not dp. The text set next is
                // messageSpan itself, so the phone link spans stay on the text shown.
                this.messageText.setPadding(5, 1, 5, 1);
                this.messageText.setText(messageSpan);
        } else if (messageType == MessageType.Advert.toByte()) {
            // The status is passed as a fixed 0, so populateAdvert always takes its status
            // == 0 branch for rows built here.
            populateAdvert(convertView, messageId, conversationNumber, messageText, messageType, 0, messageDirection, isNew, reference, reference2, messageSpan);
        } else if (messageType == MessageType.EmailFrom.toByte() || messageType == MessageType.EmailTo.toByte()) {
            // Email rows show the other party in the subject view: Reference2 for received mail
            // and the row's Reference for sent mail.
            final TextView subjectText = (TextView) convertView.findViewById(IdResources.textViewSubject);
            final LinearLayout toolBarLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutRow);

            this.contactImage.setVisibility(View.GONE);

            String fromField = "";
            if (messageType == MessageType.EmailFrom.toByte()) {
                fromField = reference2;
            } else if (messageType == MessageType.EmailTo.toByte()) {
                fromField = reference;
            } else {
                fromField = "";
            }

            // messageText now holds the span's text, so a null Message column becomes "" before
            // htmlEncode. The same text goes to each SubjectClickListener.
            messageText = messageSpan.toString();
            conversationNumber = MessagesActivity.phoneNumber;
            subjectText.setText(fromField);
            this.messageText.setText(Html.fromHtml(TextUtils.htmlEncode(messageText).replace("\n", "<br/>")));
            subjectText.setOnClickListener(new SubjectClickListener(this, conversationNumber, fromField, messageText));

            this.messageText.setOnClickListener(new SubjectClickListener(this, conversationNumber, fromField, messageText));

            toolBarLayout.setOnClickListener(new SubjectClickListener(this, conversationNumber, fromField, messageText));

            this.updateDeliveryStatus(messageDirection, ackCount, ackCount == 0 && (messageStatus == 7 || messageStatus == 0));

            if (messageStatus == 5) {
                this.sendingProgress.setVisibility(View.VISIBLE);
            } else if (messageStatus != 4 && messageStatus != 6) {
                sendLayout.setVisibility(View.GONE);
            } else {
                sendLayout.setVisibility(View.VISIBLE);
            }
        } else {
                // Any type not handled above shows the unsupported-message text, with the same
                // status rules for the spinner and the send button.
                this.pictureButton.setVisibility(View.GONE);
                this.videoView.setVisibility(View.GONE);
                this.sendLayout.setVisibility(View.GONE);

                this.sendLayout.setBackgroundResource(getActionIcon(messageStatus, isNew));
                this.messageText.setText(ResourceStrings.textUnsupportedMessage);

                if (messageStatus == 5) {
                    this.sendingProgress.setVisibility(View.VISIBLE);
                } else if (messageStatus != 4 && messageStatus != 6) {
                    this.sendLayout.setVisibility(View.GONE);
                } else {
                    this.sendLayout.setVisibility(View.VISIBLE);
                }
            }
        return convertView;
	}

    /**
     * Sends the accept reply for the group shown and sets the group's invitation flag to false.
     * Any exception is logged under the dialog's tag and not rethrown.
     */
    protected void inviteToGroup(long messageId) {
		// Accept and reject send the same request kind (2) and differ only in the second byte: 1
		// here and 0 in rejectGroupInvite. The invitation flag is cleared only if the request's
		// execute call returns without an exception.
		try {
					GroupMessageRequest msg = new GroupMessageRequest((byte) 2, (byte) 1);
					msg.execute(MessagesActivity.groupId);
					DbMessage dbMessage = new DbMessage(MessagesActivity.phoneNumber, 1, "", MessageType.GroupManagement.toByte(), null, 255, false, null, null, IdGenerator.next(), 0, false);
					
					Session.updateGroupInvitation(messageId, false);
		} catch (Exception bang) {
			Session.logError("AlertDialogEntryInviteToGroup", "Error adding members", bang);
		}
	}

    /**
     * Builds a popup of buttons for the long-pressed row, in this order: forward, mark as read,
     * save contact, invite, profile, copy. For example, a sent text in a one-to-one chat whose
     * number ViewContactActivity.isAppNumber rejects offers forward, mark as read and copy.
     */
    protected void showContextMenu(long messageId, String message, boolean isNew, int messageType, int direction, String reference2, final String reference) {
        final ArrayList<View> menuItems = new ArrayList<View>();
        final MenuButton profileButton = new MenuButton(activity, MessagesActivity.textViewProfile);
        final MenuButton contactButton = new MenuButton(activity, ResourceStrings.textSaveContact);
        final MenuButton inviteButton = new MenuButton(activity, ResourceStrings.textInviteToGroup);
        final MenuButton forwardButton = new MenuButton(activity, MessagesActivity.textForward);
        final MenuButton readButton = new MenuButton(activity, MessagesActivity.textMarkAsRead);
        final MenuButton copyButton = new MenuButton(activity, MessagesActivity.textCopy);

        int width = (int) activity.getResources().getDimension(DimenResources.MenuButtonWidth);
        int height = (int)activity.getResources().getDimension(DimenResources.MenuButtonHeight);

        // One LayoutParams instance is shared by all six buttons: a fixed width and height from
        // dimension resources plus a 3-pixel top margin.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        param.setMargins(0, 3, 0, 0);
        profileButton.setLayoutParams(param);
        contactButton.setLayoutParams(param);
        inviteButton.setLayoutParams(param);
        forwardButton.setLayoutParams(param);
        readButton.setLayoutParams(param);
        copyButton.setLayoutParams(param);

        copyButton.setText(MessagesActivity.textCopy);

        forwardButton.setOnClickListener(new ItemClickListener(this, message, messageType, reference, direction));

        // If user profile, allow for profile viewing
        if (MessageUtils.isNotEmpty(reference2)) {
            // Profile gets a listener only when the stripped Reference2 parses as a number.
            // Otherwise the button may still be added below when a group name is set, but it has
            // no click listener from here.
            try {
                long contactId = Long.parseLong(Session.stripPhoneNumber(reference2));

                profileButton.setOnClickListener(new ContactClickListener(this, contactId));
            } catch (NumberFormatException e) {

            }
        }

        readButton.setOnClickListener(new OnReadClickListener(this, messageId, isNew, messageType));

        copyButton.setOnClickListener(new CopyClickListener(this, message));
        contactButton.setOnClickListener(new ContactChooserClickListener(this, reference2));
        inviteButton.setOnClickListener(new InviteClickListener(this, messageId));

        // Forward is offered for text, SMS, voicemail, pictures and video, which are the types
        // forwardMessage fills extras for.
        if (messageType == MessageType.Text.toByte() || messageType == MessageType.Sms.toByte() || messageType == MessageType.VoiceMail.toByte()
                || messageType == MessageType.Jpeg.toByte() || messageType == MessageType.Png.toByte() || messageType == MessageType.Mp4.toByte()) {
            menuItems.add(forwardButton);
        }

        menuItems.add(readButton);

        // Save contact appears only for incoming messages in group chats; invite appears only for
        // sent messages.
        if (MessagesActivity.isGroupChat && direction == 0) {
            menuItems.add(contactButton);
        }

        if (direction == 1) {
            if (ViewContactActivity.isAppNumber(MessagesActivity.phoneNumber)) {
                menuItems.add(inviteButton);
            }
        }

        if (MessageUtils.isNotEmpty(MessagesActivity.groupName)) {
            menuItems.add(profileButton);
        }

        if (messageType == MessageType.Sms.toByte() || messageType == MessageType.Text.toByte()) {
            menuItems.add(copyButton);
        }

        optionsMenu = new OptionsMenu(activity, "", menuItems);
        optionsMenu.show();
    }

    /**
     * Adverts are also marked read in the advert data. The unread count drops by one and the list
     * refreshes only when markMessageRead reports success, and the decrement additionally requires
     * isNew.
     */
    protected void onMessageRead(long messageId, boolean isNew, int messageType) {
    	if(messageType == MessageType.Advert.toByte()) {
    		Session.markAdvertRead(messageId);    	
    	}
    	if(Session.markMessageRead(messageId)) {
    		if (isNew) {
    			Session.updateUnreadCount(MessagesActivity.conversationId, -1);
    		}
    		MessagesActivity.refreshMessages();
    	}
    }

    /**
     * Writes to the contactImage of the row built last, so it affects the intended row only while
     * that row is still being built.
     */
    public void setContactImage(Bitmap image) {
        this.contactImage.setImageBitmap(image);
    }

    /**
     * Plays or resends a voicemail or advert recording. A voicemail that is already playing, or an
     * active call, ends the method before the one-second check, so those taps do not move
     * lastPlayClickTime.
     */
    protected void handleVoiceMailClick(View v, int messageId, String reference, int messageType, int status, int direction, boolean isNew) {
        byte type = (byte) messageType;

        if (MessagesActivity.isPlayingVoiceMail() || Session.isInCall()) { //Play Voicemail Message
            return;
        }

        if (SystemClock.elapsedRealtime() - lastPlayClickTime < 1000){   
            return;
        } else {
            lastPlayClickTime = SystemClock.elapsedRealtime();        
        }

        String fileName = "";
        fileName = Session.getMessageFileName(messageId);
        // Only voicemail and advert types are acted on; any other type returns after the file name
        // lookup.
        if (type == MessageType.VoiceMail.toByte() || type == MessageType.Advert.toByte()) {
            String filePath = "";
            // Sent recordings with status 4 or 6 are resent rather than played. Other sent
            // statuses play from the sent-voicemail folder.
            if (direction == 1) {
                filePath = StoragePaths.getSentVoiceMailPath();
                if (status == 4 || status == 6) {
                    AudioFileInfo audioFileInfo;
                    audioFileInfo = new AudioFileInfo(fileName,
                            CallDirection.OUTBOUND);
                    long ts = Session.getMessageTimestamp(messageId);
                    MessagesActivity.resendVoiceMail(messageId, fileName, audioFileInfo, ts);
                    return;
                }

            } else if (direction == 0) {
                filePath = StoragePaths.getReceivedVoiceMailPath();

                // Inbound voicemail with isNew set decrements the conversation's unread count
                // before playback.
                if (isNew) {
                    Session.updateUnreadCount(MessagesActivity.conversationId, -1);
                }
            }
            // The path is the folder followed by the stored name. A direction other than 0 or 1
            // leaves the folder empty, so the bare name is played.
            MessagesActivity.playVoiceMail(activity, messageId, direction, isNew, status, filePath + fileName);
        }
    }

    /**
     * Fills an advert row from the Adverts table and sets up its recording controls. Only the
     * first result row is used, which the ordering by CurrentBalance descending makes the entry
     * with the largest balance. A query or cursor failure is logged, and the recording part below
     * still runs.
     */
    @SuppressLint("NewApi")
    protected void populateAdvert(View convertView, int messageId, String reference, String message, byte messageType, int status, int messageDirection, boolean isNew, String fileLocation, String reference2, Spannable messageSpan) {
        SQLiteDatabase db = MessagesActivity.databaseHelper.getWritableDatabase();
        Cursor advertCursor = null;
        try {

            String query = "SELECT * FROM Adverts WHERE fMessageID=" + messageId + " ORDER BY CurrentBalance DESC";
            advertCursor = db.rawQuery(query, null);
            if (advertCursor != null && advertCursor.moveToFirst()) {
                final TextView adTextMessage = (TextView) convertView.findViewById(IdResources.textViewAdvertMessage);
                final TextView adSponsor = (TextView) convertView.findViewById(IdResources.textViewSponsor);
                final TextView adUnits = (TextView) convertView.findViewById(IdResources.textViewUnitsValue);
                final TextView adExpirationDate = (TextView) convertView.findViewById(IdResources.textViewExpirationDate);
                final ImageView adImage = (ImageView) convertView.findViewById(IdResources.imageViewBanner);

                int aID = advertCursor.getColumnIndex("AdvertID");
                int asDuration = advertCursor.getColumnIndex("Duration");
                int asTotalBalance = advertCursor.getColumnIndex("TotalBalance");
                int aCurrentBalance = advertCursor.getColumnIndex("CurrentBalance");
                int asBanner = advertCursor.getColumnIndex("AdvertBanner");
                int asExpirationDate = advertCursor.getColumnIndex("ExpirationDate");

                long adID = advertCursor.getLong(aID);
                int adDuration = advertCursor.getInt(asDuration);
                int adTBalance = advertCursor.getInt(asTotalBalance);
                int adCBalance = advertCursor.getInt(aCurrentBalance);
                String adBannerPath = advertCursor.getString(asBanner);
                String expirationDate = advertCursor.getString(asExpirationDate);
                // Balances are stored in hundredths: a current balance of 250 and a total of 1000
                // give "2.5/10.0".
                String units = (adCBalance / 100F) + "/" + (adTBalance / 100F);

                // The banner is shown only when its file exists, and it is decoded at full
                // resolution with no sampling.
                File bannerFile = new File(adBannerPath);
                if (bannerFile.exists()) {
                    Bitmap bannerImage = BitmapFactory.decodeFile(bannerFile.getAbsolutePath());
                    adImage.setImageBitmap(bannerImage);
                }

                adTextMessage.setVisibility(View.VISIBLE);
                adTextMessage.setMovementMethod(LinkMovementMethod.getInstance());
                adTextMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);

                this.messageText.setVisibility(View.GONE);
                adSponsor.setText("");
                adUnits.setText(units);
                adTextMessage.setText(messageSpan);
                // Keeps only the text before the first space, so a value holding a date followed
                // by a time shows just the date.
                expirationDate = expirationDate.split(" ")[0];
                adExpirationDate.setText(expirationDate);

                adTextMessage.setOnClickListener(new MessageClickListener(this, messageId, reference, messageType, status, messageDirection, isNew));

                adImage.setOnClickListener(new MessageClickListener(this, messageId, reference, messageType, status, messageDirection, isNew));

                //Show Context Menu
                adTextMessage.setOnLongClickListener(new AdvertLongClickListener(this, messageId, message, isNew, messageType, messageDirection, fileLocation));

                adImage.setOnLongClickListener(new AdvertLongClickListener(this, messageId, message, isNew, messageType, messageDirection, fileLocation));

            }
        } catch (Exception ex) {
            Session.logError(MessagesActivity.TAG, "Error getting advert information", ex);
        } finally {
            // The cursor is closed in finally, so it is released on both success and failure.
            if (advertCursor != null && !advertCursor.isClosed()) {
                advertCursor.close();
            }
        }

        // The listener is guarded by a null check, but the status 0 branch below uses
        // recordingLayout without one, so advert layouts must contain it.
        LinearLayout recordingLayout = (LinearLayout) convertView.findViewById(IdResources.linearLayoutRecording);
        if (recordingLayout != null) {
            recordingLayout.setOnClickListener(new ViewItemClickListener(this, messageId, reference, message, messageType, status, messageDirection, isNew, reference2));
        }

        CallDirection callDirection = CallDirection.OUTBOUND;
        if (messageDirection == 0) {
            callDirection = CallDirection.INBOUND;
        }
        String fileName = "";
        fileName = Session.getMessageFileName(messageId);

        // With no stored file name, the duration stays 0 and the play time shows the formatted
        // zero duration.
        int duration = 0;
        if (fileName != null) {
            AudioFileInfo audioFileInfo = new AudioFileInfo(fileName, callDirection);
            duration = audioFileInfo.getDuration();
        }

        this.messageText.setVisibility(View.VISIBLE);
        this.playTimeText.setText(MessagesActivity.formatDuration(duration));
        loudspeakerButton.setOnClickListener(new SpeakerClickListener(this));

        if (status == 0) {
            recordingLayout.setVisibility(View.GONE);
            this.playTimeText.setVisibility(View.VISIBLE);

            this.playTimeText.setText(MessagesActivity.formatDuration(duration));
            playLayout.setBackgroundResource(DrawableResources.play);
            playLayout.setVisibility(View.VISIBLE);

            this.sendLayout.setVisibility(View.GONE);
            this.playbackProgress.setVisibility(View.VISIBLE);
            this.loudspeakerButton.setVisibility(View.GONE);
        } else if (status != 1 && status != 2 && (status == 4 || status == 6)) {
            recordingLayout.setVisibility(View.GONE);
            this.playTimeText.setVisibility(View.VISIBLE);
            this.playTimeText.setText(MessagesActivity.formatDuration(duration));
            playLayout.setBackgroundResource(DrawableResources.play);
            playLayout.setVisibility(View.VISIBLE);
            this.sendLayout.setBackgroundResource(DrawableResources.send);
            this.sendLayout.setVisibility(View.VISIBLE);
            this.playbackProgress.setVisibility(View.VISIBLE);
            this.loudspeakerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts ViewEmailActivity with three string extras, placing the phoneNumber argument under
     * ExtraTitle. The intent's context comes from the tapped view, while the start goes through
     * the adapter's activity.
     */
    protected void openEmail(View v, String phoneNumber, String title, String body) {
        Intent viewEmailIntent = new Intent(v.getContext(), ViewEmailActivity.class);
        viewEmailIntent.putExtra("ExtraTitle", phoneNumber);
        viewEmailIntent.putExtra("ExtraSubject", title);
        viewEmailIntent.putExtra("ExtraBody", body);
        activity.startActivity(viewEmailIntent);
    }

    /**
     * Uses the older android.text.ClipboardManager. setText replaces any current clip with the
     * plain message text.
     */
    protected void copyToClipboard(String message) {
        ClipboardManager clipboard = (ClipboardManager)
                Session.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(message);
    }

    /**
     * Opens the contact chooser with ForwardMessage set: text for text and SMS, a quickType plus a
     * file path for pictures and video, and a full voicemail path built from the direction's
     * folder. Other types carry only the flag. MainActivity.instance must be set, since it both
     * creates and starts the intent.
     */
    protected void forwardMessage(String message, int messageType, String fileLocation, int direction) {
        Intent intent = new Intent(MainActivity.instance, QuickContactChooserActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("ForwardMessage", true);

        if (messageType == MessageType.Text.toByte() || messageType == MessageType.Sms.toByte()) {
            extras.putString("messageText", message);
        } else if (messageType == MessageType.Png.toByte() || messageType == MessageType.Jpeg.toByte()) {
            extras.putString("quickType", "takePicture");
            extras.putString("EXTRA_FILEPATH", fileLocation);
        } else if (messageType == MessageType.Mp4.toByte()) {
            extras.putString("quickType", "captureVideo");
            extras.putString("EXTRA_FILEPATH", fileLocation);
        } else if (messageType == MessageType.VoiceMail.toByte()) {
            String filePath = "";
            if (direction == 0) {
                filePath = StoragePaths.getReceivedVoiceMailPath();
            } else {
                filePath = StoragePaths.getSentVoiceMailPath();
            }

            filePath += fileLocation;
            extras.putString("voicemailFile", filePath);
        }

        intent.putExtras(extras);
        MainActivity.instance.startActivity(intent);
    }

    /**
     * Same sequence as inviteToGroup but with reply byte 0. On any exception the invitation flag
     * stays as it was.
     */
    protected void rejectGroupInvite(long messageId) {
        try {
            GroupMessageRequest msg = new GroupMessageRequest((byte) 2, (byte) 0);
            msg.execute(MessagesActivity.groupId);
            DbMessage dbMessage = new DbMessage(MessagesActivity.phoneNumber, 1, "", MessageType.GroupManagement.toByte(), null, 255, false, null, null, IdGenerator.next(), 0, false);
            Session.updateGroupInvitation(messageId, false);
        } catch (Exception bang) {
            Session.logError("AlertDialogEntryInviteToGroup", "Error adding members", bang);
        }
    }

    protected void openFile(String filePath) {
        try {
            File file = new File(filePath);
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String type = map.getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
            if (type == null)
                type = "*/*";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.fromFile(file);

            intent.setDataAndType(data, type);

            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException af) {
            Session.logError(MessagesActivity.TAG, "No activity to open the file.", af);
        }
    }

	/**
	 * Routes binding through buildItemView with a null parent, so layouts are inflated without
	 * parent layout params. getView below does not call this method.
	 */
	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
        buildItemView(cursor, convertView, null);	
	}

	/**
	 * Moves the shared cursor to the requested position before building and leaves it there
	 * afterwards. For directions 0 to 3 a freshly inflated view is returned instead of
	 * convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = super.getCursor();
		cursor.moveToPosition(position);

        convertView = buildItemView(cursor, convertView, parent);
		
	    return convertView;
	}

	/**
	 * Returns null; getView above builds its views itself and never calls newView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

}
