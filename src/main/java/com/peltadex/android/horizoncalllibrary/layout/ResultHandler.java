/*
 * Runs on the looper it is given and reads the activity through the static
 * VoucherTopUpActivity.instance on each message, so a reply that arrives while instance is null is
 * dropped with nothing shown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the top-up page's reply: {"paid":true,"amount":n} adds n to the balance, any other reply
 * is an invalid voucher and no reply a network error.
 */
public class ResultHandler extends Handler {

    public ResultHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        VoucherTopUpActivity activity = VoucherTopUpActivity.instance;
        if (activity == null) {
            return;
        }
        // The progress dialog is hidden before any outcome is shown, including errors.
        activity.hideProgress();
        if (msg.obj == null) {
            activity.showMessage(activity.getString(StringResources.Error_Network_Error));
            return;
        }
        try {
            JSONObject reply = new JSONObject((String) msg.obj);
            // optBoolean gives false for a missing or non-boolean paid, so such a reply reaches
            // the invalid-voucher message. Text that is not JSON, or paid true without a numeric
            // amount, throws, is logged and ends there too.
            if (reply.optBoolean("paid")) {
                // Example: {"paid":true,"amount":5.5} adds 5.5 and shows no message.
                activity.addToBalance((float) reply.getDouble("amount"));
                return;
            }
        } catch (JSONException e) {
            Session.logError(VoucherTopUpActivity.TAG, "Invalid top-up reply", e);
        }
        activity.showMessage(VoucherTopUpActivity.invalidVoucherMessage);
    }
}
