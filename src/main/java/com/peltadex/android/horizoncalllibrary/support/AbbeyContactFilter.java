package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field that offers the contacts' numbers matching what is typed, for picking one of them.
 */
public class AbbeyContactFilter extends AutoCompleteTextView {
	private List<String> contacts = new ArrayList<String>();

	public AbbeyContactFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContacts(List<String> contacts) {
		this.contacts = contacts;
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, contacts));
	}

	/**
	 * The number in the field when it is one of the contacts, else null.
	 */
	public String getSelectedNumber() {
		String number = getText().toString().trim();
		return contacts.contains(number) ? number : null;
	}
}
