/*
 * On a click, runs the activity's second-button handler and then the shared
 * MessagesActivity.afterButtonAction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {

    final MessagesActivity activity;

    SecondButtonClickListener(MessagesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleSecondButton();
        // Runs after every second-button action, once the handler has returned.
        MessagesActivity.afterButtonAction();
    }
}
