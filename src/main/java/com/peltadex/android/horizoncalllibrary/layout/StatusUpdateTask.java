/*
 * A confirm task whose text is MessagesActivity.statusMessage. Confirming closes it through the
 * base class, then reloads the group on the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.BaseTask;

public class StatusUpdateTask extends BaseTask {
    final MessagesActivity activity;

    public StatusUpdateTask(MessagesActivity activity, Activity p_Activity, String p_Title, String p_Text){
        super(p_Activity, p_Title, p_Text);
        this.activity = activity;
        // The text is read once here, so later changes to statusMessage do not show in an open
        // task.
        this.messageView.setText(MessagesActivity.statusMessage);
    }
    
    @Override
    public void onConfirm(){
        super.onConfirm();
        
        activity.reloadGroup();
    }
}
