/*
 * Handles a tap on the eight key by animating that button on its CallActivity and then sending the
 * digit '8'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class Digit8ClickListener implements View.OnClickListener {
    final CallActivity callActivity;
    
    Digit8ClickListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onClick(View v) {
        callActivity.animateKey(callActivity.keyEightButton);
        callActivity.sendDigit('8');
    }
}
