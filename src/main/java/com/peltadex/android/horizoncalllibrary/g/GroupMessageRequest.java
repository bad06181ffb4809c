package com.peltadex.android.horizoncalllibrary.g;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.rest.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This user's reply to a group invitation: the answer (1 accept, 0 decline). execute(groupId)
 * sends it to the messaging server in the background; the result is the server's status.
 */
public class GroupMessageRequest extends BaseAsyncTask {
	private final byte answer;

	public GroupMessageRequest(byte action, byte answer) {
		this.answer = answer;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("group", String.valueOf(params[0]));
		query.put("from", String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserExt)));
		query.put("accept", String.valueOf(answer == 1));
		return MessageSender.request("/group/reply", query, new byte[0]).getStatus();
	}
}
