/*
 * Click listener that forwards each click, with the clicked view, to BackButtonClick of the
 * VoucherTopUpActivity given at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

public class BackButtonListener implements View.OnClickListener {
    private final VoucherTopUpActivity activity;

    public BackButtonListener(VoucherTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.BackButtonClick(v);
    }
}
