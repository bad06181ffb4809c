package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Puts the formatted balance it is sent into the top-up screen's balance text.
 */
public class BalanceHandler extends Handler {

    public BalanceHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (VoucherTopUpActivity.balanceText != null) {
            VoucherTopUpActivity.balanceText.setText((String) msg.obj);
        }
    }
}
