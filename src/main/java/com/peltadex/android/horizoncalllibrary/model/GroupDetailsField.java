package com.peltadex.android.horizoncalllibrary.model;

/**
 * Group details as "groupId;groupName", and from the server "groupId;groupName;owner;members"
 * with members as GroupAction.parseMembers reads them.
 */
public class GroupDetailsField extends StringField {
	public GroupDetailsField(byte[] data) {
		super(data);
	}
}
