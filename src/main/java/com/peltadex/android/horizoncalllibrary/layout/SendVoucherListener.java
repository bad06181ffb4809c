/*
 * Button click handler that only passes the tap on to the activity's sendVoucher and holds no
 * state of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

public class SendVoucherListener implements View.OnClickListener {
    private final VoucherTopUpActivity activity;

    public SendVoucherListener(VoucherTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendVoucher();
    }
}
