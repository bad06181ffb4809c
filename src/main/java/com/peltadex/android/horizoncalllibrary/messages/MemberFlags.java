package com.peltadex.android.horizoncalllibrary.messages;

/**
 * Role bits of a group member as they travel in group details: 1 owner, 2 admin.
 */
public class MemberFlags {
	public static final int OWNER = 1;
	public static final int ADMIN = 2;

	public static boolean hasRole(int flags) {
		return (flags & (OWNER | ADMIN)) != 0;
	}

	public static boolean isOwner(int flags) {
		return (flags & OWNER) != 0;
	}
}
