/*
 * On a click, runs the activity's first-button handler and then the shared
 * MessagesActivity.afterButtonAction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {

    final MessagesActivity activity;

    FirstButtonClickListener(MessagesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleFirstButton();
        MessagesActivity.afterButtonAction();
    }
    
}
