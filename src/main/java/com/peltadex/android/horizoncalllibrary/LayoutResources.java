/*
 * Holds the R.layout identifiers the app inflates, each field named as its layout file. Most
 * message kinds come as a pair: a "from" layout and a "to" layout. The layouts cover plain,
 * e-mail, SMS, picture, sticker, voicemail, invite and group-admin rows. The rest are screens and
 * fragments such as welcome, call, messages, webview and the advert views.
 */
package com.peltadex.android.horizoncalllibrary;

public final class LayoutResources {
	/**
	 * The group invite dialog and the active-advert layouts come first, followed by the message
	 * row pairs.
	 */
	public static final int abbey_dialog_group_invite = R.layout.abbey_dialog_group_invite;
	public static final int active_adverts_fragment = R.layout.active_adverts_fragment;
	public static final int advert_messaging = R.layout.advert_messaging;
	public static final int message_email_from_listitem = R.layout.message_email_from_listitem;
	public static final int message_email_to_listitem = R.layout.message_email_to_listitem;
	public static final int message_from_listitem = R.layout.message_from_listitem;
	public static final int message_group_admin_listitem = R.layout.message_group_admin_listitem;
	public static final int message_invite_listitem = R.layout.message_invite_listitem;
	public static final int message_picture_from_listitem = R.layout.message_picture_from_listitem;
	public static final int message_picture_to_listitem = R.layout.message_picture_to_listitem;
	public static final int message_sms_from_listitem = R.layout.message_sms_from_listitem;
	public static final int message_sms_to_listitem = R.layout.message_sms_to_listitem;
	public static final int message_sticker_from_listitem = R.layout.message_sticker_from_listitem;
	public static final int message_sticker_to_listitem = R.layout.message_sticker_to_listitem;
	public static final int message_to_listitem = R.layout.message_to_listitem;
	public static final int voicemail_from_listitem = R.layout.voicemail_from_listitem;
	public static final int voicemail_to_listitem = R.layout.voicemail_to_listitem;
	public static final int voucher_topup = R.layout.voucher_topup;
	public static final int webview = R.layout.webview;
	public static final int welcome = R.layout.welcome;
	/**
	 * The main, welcome-fragment, call and messages layouts are whole screens, not list rows.
	 */
	public static final int main = R.layout.main;
	public static final int welcome_one_fragment = R.layout.welcome_one_fragment;
	public static final int welcome_two_fragment = R.layout.welcome_two_fragment;
	public static final int welcome_three_fragment = R.layout.welcome_three_fragment;
	public static final int active_advert_listitem = R.layout.active_advert_listitem;
	public static final int call = R.layout.call;
	public static final int messages = R.layout.messages;
	public static final int active_advert_playing = R.layout.active_advert_playing;
}
