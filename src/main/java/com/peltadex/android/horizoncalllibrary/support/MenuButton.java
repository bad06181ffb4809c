package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.widget.Button;

/**
 * A button of an OptionsMenu, showing its text.
 */
public class MenuButton extends Button {

	public MenuButton(Context context, String text) {
		super(context);
		setText(text);
	}
}
