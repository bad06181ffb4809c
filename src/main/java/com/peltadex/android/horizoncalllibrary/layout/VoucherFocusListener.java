/*
 * Focus listener for the voucher field that acts only when focus is lost, asking the input method
 * manager to hide the keyboard tied to that view's window.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard when the voucher code loses the focus.
 */
public class VoucherFocusListener implements View.OnFocusChangeListener {
    private final VoucherTopUpActivity activity;

    public VoucherFocusListener(VoucherTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hide the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
