package com.peltadex.android.horizoncalllibrary.model;

/**
 * Details of a group ("groupId;groupName[;owner;members]") as they came, from a sender.
 */
public class GroupDetailsMessage extends ReceivedMessage {
	protected final String details;
	protected final String groupName;

	public GroupDetailsMessage(String recipient, String details, String sender, String groupName) {
		super(recipient, MessageType.GroupDetails);
		this.details = details;
		this.sender = sender;
		this.groupName = groupName;
	}

	public String getDetails() {
		return details;
	}
}
