/*
 * Encodes a list of typed byte segments into one payload, decodes received payloads back into
 * segments, and turns a decoded payload into a ReceivedMessage. The layout is a version byte and a
 * one-byte segment count, then for each segment a type byte, a 4-byte little-endian length and the
 * data bytes. The list constructor always writes version 2, while the byte constructor also reads
 * version 0, where the length also counts the 5-byte segment header. createMessage picks one
 * message kind by testing segment types in a fixed order, writing attached images or audio to
 * storage as it goes, then applies the GroupManagement, From and CreditUpdate segments that travel
 * alongside. The sender and groupName fields feed group details messages, so setGroupName has to
 * be called before createMessage.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.MessageUtils;
import com.peltadex.android.horizoncalllibrary.account.quota.QuotaManager;
import com.peltadex.android.horizoncalllibrary.data.MemberRole;
import com.peltadex.android.horizoncalllibrary.model.AdvertField;
import com.peltadex.android.horizoncalllibrary.model.AdvertMessage;
import com.peltadex.android.horizoncalllibrary.model.BinaryField;
import com.peltadex.android.horizoncalllibrary.model.BinaryMessage;
import com.peltadex.android.horizoncalllibrary.model.CreditTransferField;
import com.peltadex.android.horizoncalllibrary.model.CreditUpdateField;
import com.peltadex.android.horizoncalllibrary.model.DurationField;
import com.peltadex.android.horizoncalllibrary.model.EmailMessage;
import com.peltadex.android.horizoncalllibrary.model.FileNameField;
import com.peltadex.android.horizoncalllibrary.model.FromField;
import com.peltadex.android.horizoncalllibrary.model.GpsCoordsField;
import com.peltadex.android.horizoncalllibrary.model.GpsMessage;
import com.peltadex.android.horizoncalllibrary.model.GroupDetailsField;
import com.peltadex.android.horizoncalllibrary.model.GroupDetailsMessage;
import com.peltadex.android.horizoncalllibrary.model.GroupManagementField;
import com.peltadex.android.horizoncalllibrary.model.InviteMessage;
import com.peltadex.android.horizoncalllibrary.model.JpegField;
import com.peltadex.android.horizoncalllibrary.model.JpegMessage;
import com.peltadex.android.horizoncalllibrary.model.ReceivedMessage;
import com.peltadex.android.horizoncalllibrary.model.MetaDataMessage;
import com.peltadex.android.horizoncalllibrary.model.Mp4Field;
import com.peltadex.android.horizoncalllibrary.model.Mp4Message;
import com.peltadex.android.horizoncalllibrary.model.MetaDataField;
import com.peltadex.android.horizoncalllibrary.model.NewJoinerField;
import com.peltadex.android.horizoncalllibrary.model.NewJoinerMessage;
import com.peltadex.android.horizoncalllibrary.model.PngField;
import com.peltadex.android.horizoncalllibrary.model.PngMessage;
import com.peltadex.android.horizoncalllibrary.model.ProgressMediaField;
import com.peltadex.android.horizoncalllibrary.model.ProgressMediaMessage;
import com.peltadex.android.horizoncalllibrary.model.RecallMessage;
import com.peltadex.android.horizoncalllibrary.model.RecallMessageField;
import com.peltadex.android.horizoncalllibrary.model.ScreenshotField;
import com.peltadex.android.horizoncalllibrary.model.ScreenshotMessage;
import com.peltadex.android.horizoncalllibrary.model.StickerField;
import com.peltadex.android.horizoncalllibrary.model.StringField;
import com.peltadex.android.horizoncalllibrary.model.TextField;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.model.TypingOrSeenField;
import com.peltadex.android.horizoncalllibrary.model.VoiceMailField;
import com.peltadex.android.horizoncalllibrary.model.StickerMessage;
import com.peltadex.android.horizoncalllibrary.model.TextMessage;
import com.peltadex.android.horizoncalllibrary.model.TypingOrSeenMessage;
import com.peltadex.android.horizoncalllibrary.model.DataFileMessage;
import com.peltadex.android.horizoncalllibrary.model.EmailFromField;
import com.peltadex.android.horizoncalllibrary.model.EmailSubjectField;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.CreditRefresher;
import com.peltadex.android.horizoncalllibrary.support.ContactEntry;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * segments holds the decoded or supplied parts and data holds their encoded bytes; setOrigin
 * replaces both together so they stay in step.
 */
public class MessagePayload {
	private byte[] data;
	/**
	 * Total encoded length: 2 header bytes, plus 5 bytes and the data length for each segment.
	 * Only the list constructor and setOrigin assign it, so a payload built from bytes reports 0.
	 */
	private int size;
	private static final String TAG = MessagePayload.class.getName();
	/**
	 * Maps a payload version to the amount added to a segment's stated length to get its data byte
	 * count. Version 2 lengths count only the data; version 0 lengths also count the 5-byte
	 * type-and-length header. Example: a version 0 length of 15 means 10 data bytes.
	 */
	@SuppressLint("UseSparseArrays")
	private static final Map LENGTH_OFFSETS;
	static {
		Map tmp = new HashMap();
		tmp.put((byte)0,-5);
		tmp.put((byte)2, 0);
		LENGTH_OFFSETS = Collections.unmodifiableMap(tmp);
	}
 	protected List segments;
	/**
	 * Passed to group details messages; an email payload overwrites it with the email's from
	 * address in createMessage.
	 */
	private String sender;
	/**
	 * Null after the list constructor and empty after the byte constructor, until setGroupName
	 * sets it.
	 */
	private String groupName;
 	/**
 	 * Encodes the segments as version 2. Example: one segment of type 7 holding 3 bytes gives size
 	 * 2 + 5 + 3 = 10, laid out as 02 01 07 03 00 00 00 and then the three data bytes.
 	 */
 	public MessagePayload(String sender, List segments) {
 		
 		// The list itself is copied, so later changes to the caller's list do not alter segments.
 		this.segments = new ArrayList<MessagePart>(segments);
 		this.sender = sender;
 		size = 2;
 		for (MessagePart seg: (List<MessagePart>)segments) {
 			size += seg.getLength() + 5;
 		}
 		
 		this.data = new byte[size];
        final ByteBuffer out = ByteBuffer.wrap(data);
        // The 4-byte lengths are written little-endian, and the parsing constructor reads them in
        // the same order.
        out.order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte)2);
        // The count takes one byte, so only its low eight bits are stored; the parser reads it
        // back unsigned, in the range 0 to 255.
        out.put((byte)segments.size());
        for (MessagePart seg: (List<MessagePart>)segments) {
 			out.put(seg.getType());
 			out.putInt(seg.getLength());
 			out.put(seg.getData());
 		} 
 	}
 	
 	/**
 	 * Decodes a received payload and keeps the given array as data. At least the two header bytes
 	 * are needed, or ByteBuffer.get throws BufferUnderflowException.
 	 */
 	public MessagePayload(String sender, byte[] data) {
 		
 		this.data = data;
 		this.sender = sender; 
 		groupName = "";
 		final ByteBuffer in = ByteBuffer.wrap(this.data);
 		in.order(ByteOrder.LITTLE_ENDIAN);
 		byte version = in.get();
 		byte numSegments = in.get();
 		// Any version other than 0 or 2 yields no segments, and createMessage then returns null.
 		if (version != 0 && version != 2) {
 			segments = new ArrayList<MessagePart>(0);
 		} else {
	 		// Masking reads the count unsigned: a count byte of 0xC8 gives 200 rather than -56.
	 		int segmentCount = numSegments & 0xFF;
	 		segments = new ArrayList<MessagePart>(segmentCount);
	 		for (int i = 0; i < segmentCount; i++) {
	 			// Once the buffer is used up, the remaining iterations do nothing, so fewer
	 			// segments than the header announced are kept.
	 			if (in.hasRemaining()) {
	 				// Fewer than 5 bytes cannot hold a type and length header; parsing stops and
	 				// keeps the segments read so far.
	 				if (in.remaining() < 5) {
	 					break;
	 				}
	 				byte msgType = in.get();
	 				int length = in.getInt();
	 				// the number of bytes read depends on the payload version
	 				int count = (Integer) LENGTH_OFFSETS.get(version) + length;
	 				// A negative length, a version 0 length below 5 (which gives a negative count)
	 				// or a count larger than the bytes left ends parsing. Earlier segments are
	 				// kept and this one is dropped.
	 				if (length < 0 || count < 0 || count > in.remaining()) {
	 					break;
	 				}
	 				byte val[] = new byte[count];
	 				in.get(val, 0, count);
	 				segments.add(new MessagePart(msgType,val));
	 				
	 			}
	 		}
	 		
 		}
 		
 	}
 	
 	/**
 	 * Returns the count-th segment of the given type in list order, counting from 1, or null if
 	 * there are fewer. j advances only on a type match, so with two Png segments a count of 2
 	 * returns the second. A count of 0 or less never matches.
 	 */
 	public MessagePart getSegment(byte msgType, int count) {
		int j = 0;
		for (int i = 0; i < segments.size(); i++) {
			if (((MessagePart) segments.get(i)).getType() == msgType && ++j == count) {
				return (MessagePart) segments.get(i);
			}
		}
		return null;
 	}
 	
 	/**
 	 * Has to run before createMessage for the name to reach a group details message.
 	 */
 	public void setGroupName(String groupName) {
 		this.groupName = groupName;
 	}
 	
 	/**
 	 * Scans all segments. createMessage checks this before calling getFirstSegment, so a branch
 	 * runs only when that lookup will find a part.
 	 */
 	public boolean hasSegment(byte type) {
 		for (MessagePart seg: (List<MessagePart>)segments) {
 			if (seg.getType() == type)
 				return true;
 		}
 		return false;
 	}
 	
 	/**
 	 * Returns the backing array itself. Segments decoded from it hold their own copies, so writing
 	 * to this array does not change segments.
 	 */
 	public byte[] getData() {
 		return data;
 	}
 	
 	public int getSize() {
 		return size;
 	}
 	
 	/**
 	 * Appends the ext of the user that a MetaData part describes to that part, as an 8-byte
 	 * little-endian long (see MetaDataField), and lays the payload out again.
 	 */
 	public void setOrigin(String origin) {
 		// Works on a copy of the list and assigns fields only at the end, so if Long.parseLong
 		// rejects a non-numeric origin the payload is left unchanged. Every MetaData part gets the
 		// value appended, not only the first.
 		List<MessagePart> parts = new ArrayList<MessagePart>(segments);
 		for (int i = 0; i < parts.size(); i++) {
 			MessagePart part = parts.get(i);
 			if (part.getType() == MessageType.MetaData.getCode()) {
 				byte[] withOrigin = ByteBuffer.allocate(part.getLength() + 8).order(ByteOrder.LITTLE_ENDIAN)
 						.put(part.getData()).putLong(Long.parseLong(origin)).array();
 				parts.set(i, new MessagePart(part.getType(), withOrigin));
 			}
 		}
 		// Re-encoding through the list constructor recomputes data and size, and writes version 2
 		// even when the payload was parsed from version 0 bytes.
 		MessagePayload laidOut = new MessagePayload(sender, parts);
 		segments = laidOut.segments;
 		data = laidOut.data;
 		size = laidOut.size;
 	}
 	
 	/**
 	 * The first matching segment type in the chain below decides the message kind, so the order
 	 * sets precedence: a payload with both Text and Jpeg becomes a TextMessage and the image is
 	 * ignored. Branches that return directly skip the GroupManagement, From and CreditUpdate
 	 * handling at the end, and the others fall through to it. Returns null when no branch builds a
 	 * message.
 	 */
 	public ReceivedMessage createMessage(String recipient) {
 		ReceivedMessage msg = null;
 		
 		// EmailSubject, Text and From segments are also needed. If any is missing, getFirstSegment
 		// returns null and getData throws NullPointerException.
 		if (hasSegment(MessageType.EmailFrom.getCode())) {
 			MessagePart val = getFirstSegment(MessageType.EmailFrom.getCode());
 			EmailFromField emfrom = new EmailFromField(val.getData());
 			MessagePart val1 = getFirstSegment(MessageType.EmailSubject.getCode());
 			EmailSubjectField email_sub = new EmailSubjectField(val1.getData());
 			MessagePart val2 = getFirstSegment(MessageType.Text.getCode());
 			TextField body = new TextField(val2.getData());
			MessagePart val3 = getFirstSegment(MessageType.From.getCode());
			FromField from_email = new FromField(val3.getData());
			
 			msg = new EmailMessage(emfrom, email_sub, body, from_email);
 			msg.setSender(from_email.toString());
 			// Changes the sender field for any later createMessage call on this payload.
 			sender = ((EmailMessage)msg).getFromAddress();
 			return msg;
 			
 		} else if (hasSegment(MessageType.Sticker.getCode())) {
 			MessagePart segment1 = getFirstSegment(MessageType.Sticker.getCode());
 			StickerField sticker = new StickerField(segment1.getData());
 			TextField body = null;
 			// Text is optional for a sticker. If building fails with IOException the result is
 			// null, but control still falls through, so a GroupManagement invite can still be
 			// returned.
 			if (hasSegment(MessageType.Text.getCode())) {
 				MessagePart segment2 = getFirstSegment(MessageType.Text.getCode());
 				body = new TextField(segment2.getData());
 			}
 			try {
 				msg = new StickerMessage(sticker, recipient, body);
 			} catch (IOException e) {
 				Session.logMessage(TAG, "Error parsing Stickers message");
 				msg = null;
 			}
 		} else if (hasSegment(MessageType.Advert.getCode())) {
 			// Text and Duration are required here. A missing one throws NullPointerException,
 			// which the IOException handler does not catch. VoiceMail is optional.
 			MessagePart segment1 = getFirstSegment(MessageType.Advert.getCode());
 			AdvertField advert = new AdvertField(segment1.getData());
 			try {
 				MessagePart segment2 = getFirstSegment(MessageType.Text.getCode());
 				TextField body = new TextField(segment2.getData());
 				MessagePart seg_voicemail = getFirstSegment(MessageType.VoiceMail.getCode());
 				VoiceMailField voicemail = null;
				if (seg_voicemail != null) {
					voicemail = new VoiceMailField(seg_voicemail.getData(), StoragePaths.getAudioDir());
				}
 				MessagePart segment3 = getFirstSegment(MessageType.Duration.getCode());
 				DurationField duration = new DurationField(segment3.getData());
 				MessagePart logo_png = getFirstSegment(MessageType.Png.getCode());
 				MessagePart logo_jpeg = getFirstSegment(MessageType.Jpeg.getCode());
 				
 				// The logo file is named LOGO plus the current time in milliseconds. The first Png
 				// part is written if there is one, otherwise the first Jpeg part.
 				String logoName = "LOGO" + Calendar.getInstance().getTimeInMillis();
 				String logoPath = StoragePaths.getImageDir() + logoName;
 				
 				if (logo_png != null) {
 					StoragePaths.writeFile(StoragePaths.getImageDir(), logoName, logo_png.getData());
 				} else if (logo_jpeg != null) {
 					StoragePaths.writeFile(StoragePaths.getImageDir(), logoName, logo_jpeg.getData());
 				} 
 				
 				// Without a voicemail, the second Png or Jpeg part is the large image and is found
 				// with getSegment(..., 2), because the first part of that type is already the
 				// logo. With a voicemail, no large image is stored.
 				if (voicemail == null) {
 					String largeName = "LARGE" + Calendar.getInstance().getTimeInMillis();
 					String largePath = StoragePaths.getImageDir() + largeName;
 					MessagePart large_png = getSegment(MessageType.Png.getCode(),2);
 					MessagePart large_jpeg = getSegment(MessageType.Jpeg.getCode(),2);
 					if (large_png != null) {
 						StoragePaths.writeFile(StoragePaths.getImageDir(), largeName, large_png.getData());
 					} else if (large_jpeg != null) {
 						StoragePaths.writeFile(StoragePaths.getImageDir(), largeName, large_jpeg.getData());
 					} 
 					msg = new AdvertMessage(advert, recipient, body, duration, logoPath, largePath);
 					
 				} else {
 					msg = new AdvertMessage(advert, recipient, body, voicemail, duration, logoPath);
 					
 					
 				}
 				
 				
 				// The sender is set here because this branch returns before the shared From
 				// handling at the end.
 				if (hasSegment(MessageType.From.getCode())) {
 					MessagePart val = getFirstSegment(MessageType.From.getCode());
 					FromField from = new FromField(val.getData());
 					if (from != null) {
 						msg.setSender(from.toString());
 					}
 				}
 				
 				
 				
 				
 			} catch (IOException e) {
 				Session.logException(TAG, "Error writing file when creating AdvertMessage", e);
 				msg = null;
 			}
 			return msg;
 		} else if (hasSegment(MessageType.MetaData.getCode())) {
 			MessagePart value = getFirstSegment(MessageType.MetaData.getCode());
 			
 			// A user id above 0 replaces that user's stored profile picture; otherwise imageName
 			// stays empty.
 			MetaDataField metadata = new MetaDataField(value.getData());
 			try {
 				String imageName = "";
 				if (metadata.getUserId() > 0) {
					MessagePart png = getFirstSegment(MessageType.Png.getCode());
					MessagePart jpeg = getFirstSegment(MessageType.Jpeg.getCode());
 				 	
 					
					// The extension follows the Png part: .png if one exists, else .jpg. Example:
					// user id 42 with a Png part deletes any 42_profile_picture.jpg and writes
					// 42_profile_picture.png, so each user has one picture file.
					String imageFileName = metadata.getUserId() + "_profile_picture." + ((png != null) ? "png" : "jpg");
					String oldImageFileName = metadata.getUserId() + "_profile_picture." + ((png != null) ? "jpg" : "png");

 					imageName = StoragePaths.getImageDir() + imageFileName;
 					File f = new File(StoragePaths.getImageDir(), imageFileName); 
 					if(f.exists()) {
 					    f.delete();
 					} 
					f = new File(StoragePaths.getImageDir(), oldImageFileName);
					if(f.exists()) {
						f.delete();
					}
 					// If neither image part exists, both old files are deleted and nothing is
 					// written, and imageName still names the .jpg path.
 					if (png != null) {
						StoragePaths.writeFile(StoragePaths.getImageDir(), imageFileName, png.getData());
					} else if (jpeg != null){ 
						StoragePaths.writeFile(StoragePaths.getImageDir(), imageFileName, jpeg.getData());
					}
 				} 
 				
 				msg = new MetaDataMessage(recipient, metadata, imageName);

 			} catch (IOException e) {
 				Session.logException(TAG, "Error writing file when creating MetaData Message", e);
 				msg = null;
 			}
 			return msg;
 		} else if (hasSegment(MessageType.ProgressMedia.getCode())) {
			MessagePart value = getFirstSegment(MessageType.ProgressMedia.getCode());

			ProgressMediaField progressMedia = new ProgressMediaField(value.getData());
			try {
				String mediaName = "";
				// Files are named after the recipient, not a user id. An Mp3 part takes priority
				// over a VoiceMail part and chooses between .mp3 and .spx, and the file with the
				// other extension is deleted first, as with profile pictures. Without a media
				// name, mediaName stays empty.
				if (MessageUtils.hasValue(progressMedia.getMediaName())) {
					MessagePart voicemail = getFirstSegment(MessageType.VoiceMail.getCode());
					MessagePart mp3 = getFirstSegment(MessageType.Mp3.getCode());

					String mediaFileName = recipient + "_progress_media." + ((mp3 != null) ? "mp3" : "spx");
					String oldMediaFileName = recipient + "_progress_media." + ((mp3 != null) ? "spx" : "mp3");

					mediaName = StoragePaths.getAudioDir() + mediaFileName;
					File f = new File(StoragePaths.getAudioDir(), mediaFileName);
					if(f.exists()) {
						f.delete();
					}
					f = new File(StoragePaths.getAudioDir(), oldMediaFileName);
					if(f.exists()) {
						f.delete();
					}
					if (mp3 != null) {
						StoragePaths.writeFile(StoragePaths.getAudioDir(), mediaFileName, mp3.getData());
					} else if (voicemail != null){
						StoragePaths.writeFile(StoragePaths.getAudioDir(), mediaFileName, voicemail.getData());
					}
				}

				msg = new ProgressMediaMessage(recipient, progressMedia, mediaName);

			} catch (IOException e) {
				Session.logException(TAG, "Error writing progress media file when creating MetaData Message for " + recipient, e);
				msg = null;
			}
			return msg;
 		} else if (hasSegment(MessageType.NewJoiner.getCode())) {
 			MessagePart value = getFirstSegment(MessageType.NewJoiner.getCode());
 			NewJoinerField newJoiner = new NewJoinerField(value.getData());
 			try {

 				// Any exception, not only IOException, turns this into a null result.
 				msg = new NewJoinerMessage(recipient, newJoiner, newJoiner.getUserExt());
 			} catch (Exception e) {
 				Session.logException(TAG, "Error getting new joiner user ext from segment " + recipient, e);
 				msg = null;
 			}
 			return msg;
 		} else if (hasSegment(MessageType.TypingOrSeen.getCode())) {
 			MessagePart value = getFirstSegment(MessageType.TypingOrSeen.getCode());
 			TypingOrSeenField field = new TypingOrSeenField(value.getData());
 			try {
 				// String.valueOf turns a null recipient into the text null.
 				msg = new TypingOrSeenMessage(String.valueOf(recipient), field);
 			} catch (Exception e) {
 				Session.logException(TAG, "Error processing TypingOrSeen DM", e);
 				msg = null;
 			}
 			return msg;
 		} else if (hasSegment(MessageType.Screenshot.getCode())) {
			MessagePart value = getFirstSegment(MessageType.Screenshot.getCode());
			ScreenshotField field = new ScreenshotField(value.getData());
			try {
				msg = new ScreenshotMessage(String.valueOf(recipient), field);
			} catch (Exception e) {
				Session.logException(TAG, "Error processing TypingOrSeen DM", e);
				msg = null;
			}
			return msg;
		} else if (hasSegment(MessageType.RecallMessage.getCode())) {
			MessagePart value = getFirstSegment(MessageType.RecallMessage.getCode());
			RecallMessageField field = new RecallMessageField(value.getData());
			try {
				msg = new RecallMessage(String.valueOf(recipient), field);
			} catch (Exception e) {
				Session.logException(TAG, "Error processing RecallMessage DM", e);
				msg = null;
			}
			return msg;
		} else if (hasSegment(MessageType.Text.getCode())) {
 			MessagePart segment1 = getFirstSegment(MessageType.Text.getCode());
 			TextField text = new TextField(segment1.getData());
 			// The message is built before the CreditTransfer check and then discarded if that
 			// segment is present.
 			msg = new TextMessage(recipient, text.toString());
 			if (hasSegment(MessageType.CreditTransfer.getCode())) {
 				MessagePart value = getFirstSegment(MessageType.CreditTransfer.getCode());
 				CreditTransferField field = new CreditTransferField(value.getData());
 				float creditWithTaxes = field.getAmount() + QuotaManager.getTaxRate() * 100.0F;
 				// a credit transfer produces no message
 				msg = null;
 				return msg;

 			}
 		} else if (hasSegment(MessageType.VoiceMail.getCode())) {
 			// VoiceMailField is built outside the try, so anything it throws is not handled here.
 			// An IOException returns null at once and skips the trailing handling.
 			MessagePart segment = getFirstSegment(MessageType.VoiceMail.getCode());
 			VoiceMailField field = new VoiceMailField(segment.getData(), StoragePaths.getAudioDir());

 			try {
 				if (hasSegment(MessageType.Duration.getCode())) {
 					MessagePart segverb = getFirstSegment(MessageType.Duration.getCode());
 					DurationField duration = new DurationField(segverb.getData());
 					if (duration != null)
 						msg = new DataFileMessage(recipient, field, duration); 
 				} else
 					msg = new DataFileMessage(recipient, field);
 			} catch (IOException e) {
 				Session.logException(TAG, "Error writing file when creating DataFileMessageType", e);
 				msg = null;
 				return msg;
 			}
 		} else if (hasSegment(MessageType.Jpeg.getCode())) {
 			// Without quota for the type, msg stays null. A write failure is logged and also
 			// leaves null; both cases still fall through to the trailing handling.
 			if (QuotaManager.hasQuotaFor(MessageType.Jpeg.getCode())) {
 				MessagePart segment = getFirstSegment(MessageType.Jpeg.getCode());
 				JpegField jpeg = new JpegField(segment.getData());
 				try {
 					msg = new JpegMessage(recipient, jpeg);
 				} catch (IOException e) {
 					Session.logException(TAG, "Unable to write file.", e);
 				}
 			}
 		} else if (hasSegment(MessageType.Png.getCode())) {
 			if (QuotaManager.hasQuotaFor(MessageType.Png.getCode())) {
 				MessagePart segment = getFirstSegment(MessageType.Png.getCode());
 				PngField png = new PngField(segment.getData());
 				try {
 					msg = new PngMessage(recipient, png);
 				} catch (IOException e) {
 					Session.logException(TAG, "Unable to write file.", e);
 				}
 			}
 		} else if (hasSegment(MessageType.Mp4.getCode())) {
 			if (QuotaManager.hasQuotaFor(MessageType.Mp4.getCode())) {
 				MessagePart segment = getFirstSegment(MessageType.Mp4.getCode());
 				Mp4Field mp4 = new Mp4Field(segment.getData());
 				try {
 					msg = new Mp4Message(recipient, mp4);
 				} catch (IOException e) {
 					Session.logException(TAG, "Unable to write file.", e);
 				}
 			}
 		} else if (hasSegment(MessageType.Binary.getCode())) {
			// Needs quota, a FileName segment, and a name that MessageUtils.isValidFileName
			// accepts; otherwise the result is null.
			if (QuotaManager.hasQuotaFor(MessageType.Binary.getCode())) {
				StringField fileName = null;
				if (hasSegment(MessageType.FileName.getCode())) {
					MessagePart fileNameSeg = getFirstSegment(MessageType.FileName.getCode());
					fileName = new FileNameField(fileNameSeg.getData());
				}
				if (fileName != null) {
					String fileNameString = fileName.toString();
					if (MessageUtils.isValidFileName(fileNameString)) {
						MessagePart segment = getFirstSegment(MessageType.Binary.getCode());
						BinaryField binary = new BinaryField(segment.getData(), fileNameString);
						try {
							msg = new BinaryMessage(recipient, binary);
						} catch (IOException e) {
							Session.logException(TAG, "Unable to write binary file", e);
						}
					}
				}
			}
		} else if (hasSegment(MessageType.GpsCoords.getCode())) {
 			MessagePart segment = getFirstSegment(MessageType.GpsCoords.getCode());
 			GpsCoordsField coord = new GpsCoordsField(segment.getData());
 			msg = new GpsMessage(recipient, coord);
 		} else if (hasSegment(MessageType.GroupDetails.getCode())) {
 			MessagePart segment = getFirstSegment(MessageType.GroupDetails.getCode());
 			GroupDetailsField details = new GroupDetailsField(segment.getData());
 			// Takes the sender and groupName fields, so setGroupName has to be called first.
 			GroupDetailsMessage m = new GroupDetailsMessage(recipient, details.toString(), sender, groupName);
 			msg = m;
 			// Details are separated by semicolons. Only when there are at least four fields is the
 			// fourth parsed into a map from user id to role flags and sent to MessagesActivity as
 			// the group's member list. Example: a;b;c;x has four fields, and x is parsed.
 			String vals[] = m.getDetails().split(";");
 			if (vals.length > 3) {
 				Map<Long, Integer> members = GroupAction.parseMembers(vals[3]);
 				List<ContactEntry> group_members = new ArrayList<ContactEntry>(members.keySet().size());
 	 			for (long user: members.keySet()) {
 	 				int role = members.get(user);
 	 				// A role for which hasRole holds becomes OWNER when isOwner holds and ADMIN
 	 				// otherwise; any other member gets an entry with no role.
 	 				if (MemberFlags.hasRole(role)) {
 	 					if (MemberFlags.isOwner(role)) {
 	 						group_members.add(new ContactEntry(String.valueOf(user), MemberRole.OWNER));
 	 					} else {
 	 						group_members.add(new ContactEntry(String.valueOf(user), MemberRole.ADMIN));
 	 					}
 	 				} else {
 	 					group_members.add(new ContactEntry(String.valueOf(user)));
 	 				}
 	 			}
 	 			MessagesActivity.updateGroupMembers(recipient, group_members); 
 			}
 			

 		}
 		
 		// Runs after every branch that did not return. A positive member count updates the
 		// recipient's members; with no members, an action code of 2 replaces whatever was built
 		// with an InviteMessage.
 		if (hasSegment(MessageType.GroupManagement.getCode())) {
 			MessagePart segment = getFirstSegment(MessageType.GroupManagement.getCode());
 			GroupManagementField management = new GroupManagementField(segment.getData());
 			if (management.getMemberCount() > 0) {
 				MessagesActivity.updateGroupMembers(recipient, management.getMembers());
 			} else if (management.getAction() == 2) {
 				return new InviteMessage(recipient, "[Invite]");
 			}

 		}
 		
 		// Sets the From part as the sender of messages from fall-through branches; a null result
 		// is left as it is.
 		if (hasSegment(MessageType.From.getCode())) {
 			MessagePart value = getFirstSegment(MessageType.From.getCode());
 			FromField from = new FromField(value.getData());
 			if (from != null && msg != null) {
 				msg.setSender(from.toString());	
 			} 
 		}
 		
 		// Any CreditUpdate part triggers a credit refresh, whether or not a message was built. A
 		// refresh failure is only logged and does not change the result.
 		if (hasSegment(MessageType.CreditUpdate.getCode())) {
 			MessagePart value = getFirstSegment(MessageType.CreditUpdate.getCode());
 			if (new CreditUpdateField(value.getData()) != null){
 				try {
 					CreditRefresher.refreshCredit();
 				} catch (Exception e) {
 					Session.logException(TAG, "Credit Update failed:", e);
 				}
 			}
 		}
		return msg;
 	}

	/**
	 * Gives the same result as getSegment(type, 1): the earliest segment of that type, or null.
	 */
	public MessagePart getFirstSegment(byte type) {
 		int i = 0;
 		for (i = 0; i < segments.size(); i++) {
 			if(((MessagePart) segments.get(i)).getType() == type) {
 				return (MessagePart) segments.get(i);
 			}
 		}	
 		return null;
		
	}
	
 	/**
 	 * Puts a bar after each part's describe text, for example A|B| for two parts; a payload with
 	 * no segments gives an empty string.
 	 */
 	@Override
 	public String toString() {
 		String res = "";
 		for (MessagePart part: (List<MessagePart>) segments) {
 			res += part.describe() + "|";
 		}
 		return res;
 	}
}
