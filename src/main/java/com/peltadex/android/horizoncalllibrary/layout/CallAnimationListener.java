/*
 * Restarts the calling image and overlay animations on CallActivity each time the watched
 * animation ends, which keeps the calling effect looping; the start and repeat callbacks do
 * nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;

class CallAnimationListener implements Animation.AnimationListener {
    final CallActivity callActivity;
    
    CallAnimationListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CallActivity.callingImage.startAnimation(CallActivity.callingImageAnimation);
        CallActivity.callingOverlay.startAnimation(CallActivity.callingOverlayAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
