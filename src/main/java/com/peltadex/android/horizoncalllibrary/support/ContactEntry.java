package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.data.MemberRole;

/**
 * A group member: the user ext as text and, for owners and admins, the role. Owners and admins
 * are the selected entries.
 */
public class ContactEntry {
	private final String id;
	private final MemberRole role;

	public ContactEntry(String id) {
		this(id, null);
	}

	public ContactEntry(String id, MemberRole role) {
		this.id = id;
		this.role = role;
	}

	public String getId() {
		return id;
	}

	public boolean isSelected() {
		return role != null;
	}
}
