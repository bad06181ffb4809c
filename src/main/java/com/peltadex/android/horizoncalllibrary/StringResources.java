package com.peltadex.android.horizoncalllibrary;

public final class StringResources {
	public static final int Error_Invalid_Voucher_Format = R.string.Error_Invalid_Voucher_Format;
	public static final int Text_Loading = R.string.Text_Loading;
	public static final int Text_No_Connection = R.string.Text_No_Connection;
	public static final int Text_Please_Wait = R.string.Text_Please_Wait;
	public static final int Text_Top_Up_PIN_Invalid = R.string.Text_Top_Up_PIN_Invalid;
	public static final int Text_Welcome = R.string.Text_Welcome;
	public static final int activation_host = R.string.activation_host;
	public static final int activation_port = R.string.activation_port;
	public static final int topup_page = R.string.topup_page;
}
