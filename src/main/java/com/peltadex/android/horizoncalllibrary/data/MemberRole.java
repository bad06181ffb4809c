/*
 * Two member roles, OWNER and ADMIN; ordinal() gives 0 and 1.
 */
package com.peltadex.android.horizoncalllibrary.data;

public enum MemberRole {
	OWNER,
	ADMIN
}
