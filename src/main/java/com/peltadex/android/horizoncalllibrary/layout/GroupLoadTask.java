/*
 * A modal confirm task for the group screen. On confirm it clicks MessagesActivity.actionButton
 * and opens a cancellable ProgressDialog. It queues that dialog to a ProgressHandler on the main
 * looper. It then closes itself and refreshes the messages. The handler does the member removal
 * and dismisses the progress dialog when it later handles the message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.dialog.BaseTask;

public class GroupLoadTask extends BaseTask {
    
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread no matter which thread
     * sends.
     */
    final Handler handler = new ProgressHandler(this, Looper.getMainLooper());
    final MessagesActivity activity;

    public GroupLoadTask(MessagesActivity p_MessagesActivity, Activity p_Activity, String p_Title,
            String p_Text) {
        super(p_Activity, p_Title, p_Text);
        
        activity = p_MessagesActivity;
        
        super.setModal(true);
    }

    @Override
    public void onConfirm() {
        MessagesActivity.actionButton.performClick();
        ProgressDialog dialog;
        dialog = ProgressDialog.show(MessagesActivity.context, "",
                MessagesActivity.progressMessage);
        dialog.setCancelable(true);
        
        Message msg = Message.obtain();
        // The dialog travels in msg.obj so the handler can dismiss it after the removal.
        msg.obj = dialog;
        handler.sendMessage(msg); 
        
        
        super.onConfirm();
        // The refresh runs after the task has closed and does not wait for the queued handler
        // message.
        MessagesActivity.refreshMessages();
    }
}
