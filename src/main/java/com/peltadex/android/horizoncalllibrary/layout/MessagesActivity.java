package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MessageUtils;
import com.peltadex.android.horizoncalllibrary.ResourceStrings;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.audio.AudioFileInfo;
import com.peltadex.android.horizoncalllibrary.b.FileMessageUploader;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.data.MemberRole;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.messages.GroupAction;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.request.ContactRequest;
import com.peltadex.android.horizoncalllibrary.support.ContactEntry;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The conversation screen: the stored messages of one conversation, with a number or a group.
 * Intent extras: "phoneNumber" (EXTRA_PHONE_NUMBER), the number or e-mail address that the
 * conversation's messages go to (the group id when it is left out); "groupId" (EXTRA_GROUP_ID),
 * set only for a group chat, whose messages are stored under the group id as their channel;
 * "groupName" (EXTRA_GROUP_NAME).
 * A group chat shows the first button (add a member) and the second (leave the group).
 */
public class MessagesActivity extends BaseActivity {
	public static final String TAG = MessagesActivity.class.getName();
	public static final String EXTRA_PHONE_NUMBER = "phoneNumber";
	public static final String EXTRA_GROUP_ID = "groupId";
	public static final String EXTRA_GROUP_NAME = "groupName";

	public static MessagesActivity instance;
	public static Context context;
	public static String phoneNumber = "";
	public static String contactNumber = "";
	public static String conversationId = "";
	public static String channel = "";
	public static String groupId = "";
	public static String groupName = "";
	public static boolean isGroupChat;
	/** Numbers of the app users that can be added to a group. */
	public static List<String> contacts = new ArrayList<String>();
	public static List<ContactEntry> groupMembers = new ArrayList<ContactEntry>();
	public static GroupHandler groupHandler;
	public static ImageButton actionButton;
	public static TextView titleText;
	public static DatabaseHelper databaseHelper;
	/** Gets the result of a resend (what) for the message row (arg1). */
	public static Handler messageHandler;
	public static String progressMessage;
	public static String statusMessage;
	public static int deliveryFailedColor;
	public static String textSendSuspended;
	public static String textFileNotFound;
	public static String textFileNotFoundSuffix;
	public static String textVideoNotFound;
	public static String textViewProfile;
	public static String textForward;
	public static String textMarkAsRead;
	public static String textCopy;
	public static Bitmap customerServiceAvatar;
	public static Bitmap appUserAvatar;
	public static Bitmap contactAvatar;
	public static Drawable stickerLoadingDrawable;

	protected static MediaPlayer voiceMailPlayer;
	protected static boolean refreshing;

	protected MessageCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		databaseHelper = DatabaseHelper.getInstance();

		Intent intent = getIntent();
		phoneNumber = textOf(intent.getStringExtra(EXTRA_PHONE_NUMBER));
		groupId = textOf(intent.getStringExtra(EXTRA_GROUP_ID));
		groupName = textOf(intent.getStringExtra(EXTRA_GROUP_NAME));
		isGroupChat = MessageUtils.isNotEmpty(groupId);
		if (phoneNumber.isEmpty()) {
			phoneNumber = groupId;
		}
		channel = isGroupChat ? groupId : phoneNumber;
		conversationId = channel;
		contactNumber = phoneNumber;
		groupMembers = new ArrayList<ContactEntry>();
		contacts = loadAppUsers();
		contactAvatar = null;
		refreshing = false;

		textSendSuspended = getString(StringResources.textSendSuspended);
		textFileNotFound = getString(StringResources.textFileNotFound);
		textFileNotFoundSuffix = getString(StringResources.textFileNotFoundSuffix);
		textVideoNotFound = getString(StringResources.textVideoNotFound);
		textViewProfile = getString(StringResources.textViewProfile);
		textForward = getString(StringResources.textForward);
		textMarkAsRead = getString(StringResources.textMarkAsRead);
		textCopy = getString(StringResources.textCopy);
		progressMessage = getString(StringResources.Text_Please_Wait);
		deliveryFailedColor = getResources().getColor(ColorResources.DeliveryFailed);
		stickerLoadingDrawable = getResources().getDrawable(android.R.drawable.ic_popup_sync);

		groupHandler = new GroupHandler();
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A resent message is sent (0) when the server took it, else it can be resent (4).
				ContentValues values = new ContentValues();
				values.put("Status", msg.what == ResponseCode.OK.getValue() ? 0 : 4);
				databaseHelper.getWritableDatabase().update("Messages", values, "_id=?", new String[] { String.valueOf(msg.arg1) });
				refreshMessages();
			}
		};

		setContentView(LayoutResources.messages);
		titleText = (TextView) findViewById(IdResources.textViewTitle);
		actionButton = (ImageButton) findViewById(IdResources.buttonAction);
		Button firstButton = (Button) findViewById(IdResources.buttonFirst);
		Button secondButton = (Button) findViewById(IdResources.buttonSecond);
		firstButton.setOnClickListener(new FirstButtonClickListener(this));
		secondButton.setOnClickListener(new SecondButtonClickListener(this));
		if (isGroupChat) {
			firstButton.setVisibility(View.VISIBLE);
			secondButton.setVisibility(View.VISIBLE);
		}
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		titleText.setText(isGroupChat ? groupName : Session.getDisplayName(phoneNumber, true));

		adapter = new MessageCursorAdapter(this, queryMessages());
		((ListView) findViewById(IdResources.listViewMessages)).setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
			stopVoiceMail();
		}
		adapter.changeCursor(null);
		super.onDestroy();
	}

	private static String textOf(String s) {
		return s == null ? "" : s;
	}

	protected Cursor queryMessages() {
		return databaseHelper.getWritableDatabase().query("Messages", null, "Channel=?", new String[] { channel }, null, null, "_id");
	}

	/**
	 * The numbers that the contact sync found to be app users.
	 */
	static List<String> loadAppUsers() {
		List<String> numbers = new ArrayList<String>();
		Cursor c = DatabaseHelper.getInstance().getWritableDatabase().query("SyncContacts", new String[] { "Number" }, "SyncState=?", new String[] { "1" }, null, null, "Number");
		try {
			while (c.moveToNext()) {
				numbers.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return numbers;
	}

	/**
	 * The action button: a group is reloaded; a conversation with a number asks the server
	 * whether that number belongs to an app user, while the button spins.
	 */
	protected void refresh() {
		if (isGroupChat || !ViewContactActivity.isPhoneNumber(contactNumber)) {
			reloadGroup();
			return;
		}
		ContactsSyncTask task = new ContactsSyncTask(this, Long.valueOf(Session.getUserExt(contactNumber)));
		setRefreshing(true);
		actionButton.startAnimation(task.rotation);
		task.execute();
	}

	public static void refreshMessages() {
		if (instance != null && !instance.isFinishing()) {
			instance.adapter.changeCursor(instance.queryMessages());
		}
	}

	public void reloadGroup() {
		titleText.setText(isGroupChat ? groupName : Session.getDisplayName(phoneNumber, true));
		refreshMessages();
		setRefreshing(false);
	}

	public void handleFirstButton() {
		new GroupInviteDialog(this, this, getString(StringResources.Text_Add_Member), "").onResume();
	}

	public void handleSecondButton() {
		new GroupLoadTask(this, this, getString(StringResources.Text_Leave_Group), getString(StringResources.Text_Leave_Group_Confirm)).show();
	}

	public static void afterButtonAction() {
		refreshMessages();
	}

	public static boolean isBusy() {
		return refreshing;
	}

	public static void setRefreshing(boolean on) {
		refreshing = on;
		if (!on && actionButton != null) {
			actionButton.clearAnimation();
		}
	}

	public static void syncContacts(String[] numbers) {
		for (String number : numbers) {
			if (!contacts.contains(number)) {
				contacts.add(number);
			}
		}
	}

	public static void onContactsSynced(boolean newNumbers) {
		setRefreshing(false);
		if (newNumbers) {
			refreshMessages();
		}
	}

	/**
	 * Members of a group, as its group details give them; kept when it is the group shown.
	 */
	public static void updateGroupMembers(String group, List<ContactEntry> members) {
		if (isGroupChat && channel.equals(group)) {
			groupMembers = members;
		}
	}

	//region voicemail
	public static boolean isPlayingVoiceMail() {
		return voiceMailPlayer != null;
	}

	/**
	 * Plays the voicemail file; a new one is marked read once it plays.
	 */
	public static void playVoiceMail(Activity from, int messageId, int direction, boolean isNew, int status, String filePath) {
		if (isPlayingVoiceMail()) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoiceMail();
				}
			});
			player.prepare();
			player.start();
			voiceMailPlayer = player;
			if (isNew && Session.markMessageRead(messageId)) {
				refreshMessages();
			}
		} catch (Exception e) {
			player.release();
			Session.logError(TAG, "Voicemail playback failed: " + filePath, e);
			MainActivity.showErrorMessage(from, ResourceStrings.voicemailPlaybackError);
		}
	}

	protected static void stopVoiceMail() {
		if (voiceMailPlayer != null) {
			voiceMailPlayer.release();
			voiceMailPlayer = null;
		}
	}

	/**
	 * Sends a failed voicemail (its file in the sent voicemail folder) again.
	 */
	public static void resendVoiceMail(int messageId, String fileName, AudioFileInfo audioFileInfo, long timestamp) {
		FileMessageUploader uploader = new FileMessageUploader(instance, messageHandler, messageId, phoneNumber, "", MessageType.VoiceMail.getValue(),
				StoragePaths.getSentVoiceMailPath() + fileName, "", timestamp);
		uploader.setDuration(audioFileInfo.getDuration());
		if (isGroupChat) {
			uploader.setGroupId(MessageUtils.isNotEmpty(groupId) ? Long.parseLong(groupId) : -1L);
			uploader.setGroupName(groupName);
		}
		uploader.execute();
	}
	//endregion

	//region dates
	public static String formatDuration(int seconds) {
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	private static String formatTime(Date date) {
		return new SimpleDateFormat(isToday(date) ? "HH:mm" : "dd MMM HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * The message's time (Date, "yyyy-MM-dd HH:mm:ss" local time) put in messageTime, followed by
	 * the time of Data2 in brackets when that is more than a minute apart. An unreadable date is
	 * shown as stored.
	 */
	public static String formatMessageDate(String date, String date2, Date messageTime) {
		SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			Date d = stored.parse(date);
			messageTime.setTime(d.getTime());
			String text = formatTime(d);
			if (MessageUtils.hasText(date2)) {
				Date d2 = stored.parse(date2);
				if (Math.abs(d2.getTime() - d.getTime()) > DateUtils.MINUTE_IN_MILLIS) {
					text += " (" + formatTime(d2) + ")";
				}
			}
			return text;
		} catch (Exception e) {
			return textOf(date);
		}
	}

	public static boolean isSameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, new Date());
	}
	//endregion

	/**
	 * The id of the phone's contact with this number, "-1" when there is none.
	 */
	public static String getContactId(Context c, String number) {
		String id = Session.lookUpContact(c, number, ContactsContract.PhoneLookup._ID);
		return id == null ? "-1" : id;
	}

	/**
	 * Sends group membership changes off the main thread; the outcome goes to statusMessage and
	 * is shown in a StatusUpdateTask, whose OK reloads the group.
	 */
	public static class GroupHandler extends Handler {
		GroupHandler() {
			super(Looper.getMainLooper());
		}

		/**
		 * Removes the members from the group. When the user removed held a role (selected), the
		 * member newOwnerId takes over as owner.
		 */
		public void removeMembers(final List<Long> members, final String group, final boolean selected, final long newOwnerId) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ContactRequest request = new ContactRequest(GroupAction.RemoveMember, group, members);
					request.setResponseCode(request.send());
					post(new Runnable() {
						@Override
						public void run() {
							onMembersRemoved(request, members, selected, newOwnerId);
						}
					});
				}
			}).start();
		}

		protected void onMembersRemoved(ContactRequest request, List<Long> removed, boolean selected, long newOwnerId) {
			if (request.getResponseCode() == ResponseCode.OK) {
				List<ContactEntry> members = new ArrayList<ContactEntry>();
				for (ContactEntry entry : groupMembers) {
					long id = Long.parseLong(entry.getId());
					if (!removed.contains(id)) {
						members.add(selected && id == newOwnerId ? new ContactEntry(entry.getId(), MemberRole.OWNER) : entry);
					}
				}
				groupMembers = members;
				statusMessage = Session.getContext().getString(StringResources.Text_Group_Updated);
			} else {
				statusMessage = Session.getContext().getString(StringResources.Text_Group_Update_Failed);
			}
			if (instance != null && !instance.isFinishing()) {
				new StatusUpdateTask(instance, instance, groupName, statusMessage).show();
			}
		}
	}
}
