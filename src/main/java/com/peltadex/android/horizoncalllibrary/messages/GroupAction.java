package com.peltadex.android.horizoncalllibrary.messages;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a group management request does.
 */
public enum GroupAction {
	AddMember,
	RemoveMember;

	/**
	 * Members as "ext" or "ext:flags" separated by commas, e.g. "101:1,102:2,103" (flags as in
	 * MemberFlags; none means 0). Entries that are not numbers are skipped.
	 */
	public static Map<Long, Integer> parseMembers(String members) {
		Map<Long, Integer> result = new LinkedHashMap<Long, Integer>();
		for (String entry : members.split(",")) {
			String[] pair = entry.trim().split(":");
			try {
				long ext = Long.parseLong(pair[0]);
				result.put(ext, pair.length > 1 ? Integer.parseInt(pair[1]) : 0);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * The action held under "action" in a request's extras.
	 */
	public static GroupAction fromMap(Map<String, Object> extras) {
		return (GroupAction) extras.get("action");
	}
}
