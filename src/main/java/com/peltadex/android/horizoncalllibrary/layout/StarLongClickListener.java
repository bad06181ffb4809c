/*
 * Treats a long press on the star key like a tap, animating it and sending '*'; returning true
 * consumes the press so no click follows.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StarLongClickListener implements View.OnLongClickListener {
    final CallActivity callActivity;
    
    StarLongClickListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        callActivity.animateKey(callActivity.keyStarButton);
        callActivity.sendDigit('*');
        return true;
    }
}
