package com.peltadex.android.horizoncalllibrary.common;

import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the messaging server about a user.
 */
public class ContactNameLookup {

    /**
     * The caller-id number the server holds for ext, or "" when it holds none or cannot be asked.
     */
    public String getCallerId(Long ext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ext", String.valueOf(ext));
        MessageSender.Response response = MessageSender.request("/callerid", params, null);
        if (response.getStatus() != ResponseCode.OK) {
            return "";
        }
        return new String(response.getBody()).trim();
    }
}
