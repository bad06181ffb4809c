/*
 * Handles a tap on the nine key by animating that button on its CallActivity and then sending the
 * digit '9'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class Digit9ClickListener implements View.OnClickListener {
    final CallActivity callActivity;
    
    Digit9ClickListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onClick(View v) {
        callActivity.animateKey(callActivity.keyNineButton);
        callActivity.sendDigit('9');
    }
}
