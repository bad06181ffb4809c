package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.account.quota.QuotaManager;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Brings the account's credit up to date from the messaging server. Call it off the UI thread.
 */
public class CreditRefresher {
    private static final String TAG = CreditRefresher.class.getName();

    /**
     * Sets QuotaManager's balance (hundredths) to what the server holds for this user; a failed
     * request leaves it as it was.
     */
    public static void refreshCredit() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ext", String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserExt)));
        MessageSender.Response response = MessageSender.request("/balance", params, null);
        if (response.getStatus() != ResponseCode.OK) {
            Session.logWarning(TAG, "Balance not refreshed");
            return;
        }
        QuotaManager.setBalance(Float.parseFloat(new String(response.getBody()).trim()));
    }
}
