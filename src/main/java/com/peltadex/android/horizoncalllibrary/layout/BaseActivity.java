package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * The base of the app's screens: each one sets the app up when it is created.
 */
public class BaseActivity extends Activity {
	protected static String ay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session.init(this);
	}
}
