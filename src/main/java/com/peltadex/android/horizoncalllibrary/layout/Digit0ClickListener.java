/*
 * Handles a tap on the zero key by animating that button on its CallActivity and then sending the
 * digit '0'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class Digit0ClickListener implements View.OnClickListener {
    final CallActivity callActivity;
    
    Digit0ClickListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onClick(View v) {
        callActivity.animateKey(callActivity.keyZeroButton);
        callActivity.sendDigit('0');
    }
}
