package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

/**
 * When the progress dialog goes, the voucher request's reply is no longer wanted.
 */
public class ProgressDismissListener implements DialogInterface.OnDismissListener {
    private final VoucherRequest request;

    public ProgressDismissListener(VoucherTopUpActivity activity, VoucherRequest request) {
        this.request = request;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        request.cancel();
    }
}
