/*
 * Closes the top-up screen's progress dialog on the main thread whenever any message arrives; the
 * message's content is ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Closes the top-up screen's progress dialog.
 */
public class DismissHandler extends Handler {

    public DismissHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        VoucherTopUpActivity activity = VoucherTopUpActivity.instance;
        // Does nothing when there is no screen instance or dialog, or the dialog is already
        // closed.
        if (activity != null && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
