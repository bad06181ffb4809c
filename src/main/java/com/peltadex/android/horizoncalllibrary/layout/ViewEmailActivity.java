package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows an e-mail: the address in the extra "ExtraTitle", the subject in "ExtraSubject" and the
 * body in "ExtraBody".
 */
public class ViewEmailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		for (String extra : new String[] { "ExtraTitle", "ExtraSubject", "ExtraBody" }) {
			TextView text = new TextView(this);
			text.setText(intent.getStringExtra(extra));
			layout.addView(text);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}
}
