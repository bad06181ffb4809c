/*
 * Handles the progress message that GroupLoadTask queues on the main looper. It stops the refresh
 * indicator and removes the current user from MessagesActivity.groupId through
 * MessagesActivity.groupHandler. Along with the removal it passes the user's own selected flag and
 * the first other member as the new owner. Last, it dismisses the ProgressDialog carried in the
 * message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;

import java.util.ArrayList;
import java.util.List;

class ProgressHandler extends Handler {
    final GroupLoadTask owner;
    
    ProgressHandler(GroupLoadTask p_Task,Looper p_Looper){
        super(p_Looper);
        
        owner = p_Task;
    }
    
    @Override
    public void handleMessage(Message msg) {
        MessagesActivity.setRefreshing(false);
    
        
        List<Long> list = new ArrayList<Long>();
        // The removal list holds only the current user's own extension.
        list.add(PreferenceReader.getLong(ChangeDeltaKey.UserExt));
        boolean userfound = false;
        long userId = PreferenceReader.getLong(ChangeDeltaKey.UserExt);
     
        boolean found = false;
        boolean selected = false;
        long newOwnerId = 0;
        
        // One pass finds the first member whose id differs from the user (newOwnerId) and the
        // user's own selected flag, stopping once both are known. With no other member,
        // newOwnerId stays 0; with the user absent, selected stays false.
        for (int i = 0; i < MessagesActivity.groupMembers.size(); i++){
            if (!found){
                if (Long.valueOf(MessagesActivity.groupMembers.get(i).getId()).longValue() != userId){
                    found = true;
                    newOwnerId = Long.valueOf(MessagesActivity.groupMembers.get(i).getId());
                }
            }
            if (!userfound){
                if (Long.valueOf(MessagesActivity.groupMembers.get(i).getId()).longValue() == userId){
                    userfound = true;
                    selected = MessagesActivity.groupMembers.get(i).isSelected();
                }
            }
            // For example, members 100, 200 and 300 with userId 100: i=0 finds the user and reads
            // its selected flag, i=1 sets newOwnerId to 200, and the loop stops before 300.
            if ((userfound)&&(found)){
                break;
            }
        }
        // With no groupHandler nothing is removed, but the progress dialog below is still
        // dismissed.
        if (MessagesActivity.groupHandler != null){
            MessagesActivity.groupHandler.removeMembers(list, MessagesActivity.groupId, selected, newOwnerId);
        }  
        
        // msg.obj must be the ProgressDialog that GroupLoadTask put there; any other object throws
        // ClassCastException here.
        ProgressDialog progressDialog = (ProgressDialog) msg.obj;
        progressDialog.dismiss();
    }

}
