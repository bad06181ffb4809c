/*
 * Handles a tap on the star key by animating that button on its CallActivity and then sending '*'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StarClickListener implements View.OnClickListener {
    final CallActivity callActivity;
    
    StarClickListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onClick(View v) {
        callActivity.animateKey(callActivity.keyStarButton);
        callActivity.sendDigit('*');
    }
}
