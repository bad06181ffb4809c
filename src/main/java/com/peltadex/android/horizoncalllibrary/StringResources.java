/*
 * Holds R.string identifiers under their resource names, so callers can pass them to getString or
 * to views. Unlike ResourceStrings, only the ids are kept here and each caller resolves the text
 * through a Context. The ids cover voucher and top-up, loading and connection texts,
 * file-not-found messages, message menu actions, group membership and network errors.
 */
package com.peltadex.android.horizoncalllibrary;

public final class StringResources {
	public static final int Error_Invalid_Voucher_Format = R.string.Error_Invalid_Voucher_Format;
	public static final int Text_Loading = R.string.Text_Loading;
	/**
	 * Session.checkConnection reads this same resource directly as R.string.Text_No_Connection.
	 */
	public static final int Text_No_Connection = R.string.Text_No_Connection;
	public static final int Text_Please_Wait = R.string.Text_Please_Wait;
	public static final int Text_Top_Up_PIN_Invalid = R.string.Text_Top_Up_PIN_Invalid;
	public static final int Text_Welcome = R.string.Text_Welcome;
	/**
	 * activation_host, activation_port and topup_page are string resources as well, read like any
	 * other text.
	 */
	public static final int activation_host = R.string.activation_host;
	public static final int activation_port = R.string.activation_port;
	public static final int topup_page = R.string.topup_page;
	public static final int textSendSuspended = R.string.textSendSuspended;
	public static final int textFileNotFound = R.string.textFileNotFound;
	public static final int textVideoNotFound = R.string.textVideoNotFound;
	public static final int textFileNotFoundSuffix = R.string.textFileNotFoundSuffix;
	public static final int textViewProfile = R.string.textViewProfile;
	public static final int textForward = R.string.textForward;
	public static final int textMarkAsRead = R.string.textMarkAsRead;
	public static final int textCopy = R.string.textCopy;
	public static final int Text_Add_Member = R.string.Text_Add_Member;
	public static final int Text_Leave_Group = R.string.Text_Leave_Group;
	public static final int Text_Leave_Group_Confirm = R.string.Text_Leave_Group_Confirm;
	public static final int Text_Group_Updated = R.string.Text_Group_Updated;
	public static final int Text_Group_Update_Failed = R.string.Text_Group_Update_Failed;
	public static final int Error_Network_Error = R.string.Error_Network_Error;
}
