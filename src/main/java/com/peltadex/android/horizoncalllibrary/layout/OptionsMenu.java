package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.MessageUtils;

import java.util.ArrayList;

/**
 * A menu over the activity: the given items one under another, under the title when it has one.
 * A touch outside closes it.
 */
public class OptionsMenu extends Dialog {

	public OptionsMenu(Activity activity, String title, ArrayList<View> items) {
		super(activity);
		if (MessageUtils.isEmpty(title)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(title);
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View item : items) {
			layout.addView(item);
		}
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}
}
