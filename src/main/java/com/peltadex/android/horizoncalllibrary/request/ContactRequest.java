package com.peltadex.android.horizoncalllibrary.request;

import android.text.TextUtils;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.messages.GroupAction;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group management request (an action on some members of one group) to the messaging server.
 */
public class ContactRequest {

    private final GroupAction action;
    private final String groupId;
    private final List<Long> members;
    private ResponseCode responseCode;

    public ContactRequest(GroupAction action, String groupId, List<Long> members) {
        this.action = action;
        this.groupId = groupId;
        this.members = members;
    }

    /**
     * Sends the request from this user and returns the status that the server answers.
     */
    public ResponseCode send() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("action", action.name());
        params.put("group", groupId);
        params.put("from", String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserExt)));
        params.put("members", TextUtils.join(",", members));
        return MessageSender.status(MessageSender.request("/group", params, new byte[0]));
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * The action, group and members of the request, under "action", "group" and "members".
     */
    public Map<String, Object> getExtras() {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("action", action);
        extras.put("group", groupId);
        extras.put("members", members);
        return extras;
    }
}
