/*
 * Parses a group management part: one action byte, a little-endian member count, then that many
 * 8-byte exts. Each ext becomes a ContactEntry from its decimal text.
 */
package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.support.ContactEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Little-endian: 1-byte action (2 is an invitation), 4-byte member count, then each member's
 * 8-byte ext.
 */
public class GroupManagementField {
	private final byte action;
	private final List<ContactEntry> members = new ArrayList<ContactEntry>();

	public GroupManagementField(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		this.action = in.get();
		int count = in.getInt();
		// A count of 2 reads 1+4+16 = 21 bytes. A count of zero or less leaves members empty. A
		// count above the longs left throws BufferUnderflowException.
		for (int i = 0; i < count; i++) {
			members.add(new ContactEntry(String.valueOf(in.getLong())));
		}
	}

	public byte getAction() {
		return action;
	}

	public int getMemberCount() {
		return members.size();
	}

	public List<ContactEntry> getMembers() {
		return members;
	}
}
