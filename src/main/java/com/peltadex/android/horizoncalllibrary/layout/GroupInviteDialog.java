/*
 * Dialog for adding one contact to the current group. Its contact filter is filled from
 * MessagesActivity.contacts. Confirming takes the selected number to a worker thread. addMember
 * sends an AddMember ContactRequest for MessagesActivity.groupId through an AddMemberCallable and
 * waits for the reply. On an accepted reply it stores a GroupDetails message via
 * Session.insertMessage and sends a matching PendingMessage on MessagesActivity.channel. Only then
 * does the UI thread hide the keyboard and close the dialog, so a failed add leaves the dialog
 * open with nothing shown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MessageUtils;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.ResourceStrings;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.db.DbPrefixedMessage;
import com.peltadex.android.horizoncalllibrary.model.IdGenerator;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.dialog.BaseDialog;
import com.peltadex.android.horizoncalllibrary.pending.PendingMessage;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;
import com.peltadex.android.horizoncalllibrary.request.ContactRequest;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.messages.GroupAction;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.BooleanUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GroupInviteDialog extends BaseDialog {

    /**
     * Contact picker inside the dialog; onConfirm reads the chosen number from it, and
     * hideKeyboard uses its window token.
     */
    protected AbbeyContactFilter contactFilter;
    
    final MessagesActivity activity;

    public GroupInviteDialog(MessagesActivity activity, Activity p_Activity, String p_Title,
            String p_Text) {
        super(p_Activity, p_Title, p_Text);
        this.activity = activity;
        // The cast requires the view with this id in dialogView to be an AbbeyContactFilter; a
        // missing view would make the next line throw.
        this.contactFilter = (AbbeyContactFilter) dialogView.findViewById(IdResources.viewAbbeyContactFilter);
        this.contactFilter.setVisibility(View.VISIBLE);
        this.contactFilter.setContacts(MessagesActivity.contacts);
    }
    
    @Override
    protected int getLayoutResId(){
        return LayoutResources.abbey_dialog_group_invite;
    }

    @Override
    public void onResume() {
        // The keyboard is hidden before the base resume runs.
        hideKeyboard();   
        super.onResume();
    }

    @Override
    public void onConfirm() {

        // An empty selection leaves the dialog open and sends nothing; the add runs off the UI
        // thread and closes the dialog only when the member was added.
        final String number = this.contactFilter.getSelectedNumber();
        if (!MessageUtils.isEmpty(number)){
            // addMember blocks until the server replies, so it runs on a new thread rather than
            // the thread that delivered the confirm.
            new Thread(() -> {
                if (addMember(number)) {
                    // Hiding the keyboard and closing touch views, so they are posted back to the
                    // UI thread.
                    activity.runOnUiThread(() -> {
                        hideKeyboard();
                        // Inside the lambda, super still refers to the enclosing class's
                        // superclass, so this is the base dialog's onConfirm.
                        super.onConfirm();
                    });
                }
            }).start();
        }
    }

    /**
     * Sends an AddMember request for one number. On success it stores a group-details message
     * locally and sends it as a pending message. Blocks the calling thread until the server
     * replies. Any exception is logged and swallowed; the result tells whether the member was added.
     */
    protected boolean addMember(String number){
        try {  
            
            List<Long> newMembers = new ArrayList<Long>();
            // A number that normalizes to null or to non-digits makes Long.valueOf throw
            // NumberFormatException, which the catch below turns into false.
            number = NumberNormalizer.normalizeNumber(number);
            newMembers.add(Long.valueOf(number));
            
            ContactRequest contactRequest = new ContactRequest(GroupAction.AddMember,
                     MessagesActivity.groupId, newMembers);

            // A new single-thread executor per call, shut down once the send is handed to it;
            // future.get() waits on it, so the send still blocks this thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            
            /**
             * Attempt to send to server.
             */
            Future<ContactRequest> future = executor.submit(new AddMemberCallable(this, contactRequest));
            executor.shutdown();
            // Returns the same ContactRequest instance, now carrying the response code set by
            // AddMemberCallable.
            contactRequest = future.get();
           
            // Any of these three codes counts as accepted; every other code, including the Error
            // set on an exception, skips storage and returns false.
            if ((contactRequest.getResponseCode() == ResponseCode.OK)
                    || (contactRequest.getResponseCode() == ResponseCode.KeepOpen)
                    || (contactRequest.getResponseCode() == ResponseCode.CloseSocket)) {
                
                
                // One timestamp fills both date fields of the stored message.
                String dateTime = BooleanUtils.formatDate(Calendar.getInstance());
                long id = IdGenerator.next();
                DbPrefixedMessage message = new DbPrefixedMessage(contactRequest.getGroupId(),
                        1, String.format(ResourceStrings.memberAddedFormat,
                                Session.getDisplayName(number, true)), MessageType.GroupDetails.getValue(),
                        dateTime, dateTime, 255, true, "", "", id,
                        0,false);

                // The returned row id is later passed to the PendingMessage, linking the sent
                // message to this stored row.
                long rowId = Session.insertMessage(message, MessagesActivity.channel,
                        GroupAction.fromMap(contactRequest.getExtras()));
                
                Map<String, Object> notification = contactRequest.getExtras();

                // The sender is the user's own UserExt preference, and the server's extras go
                // along as the notification payload.
                PendingMessage pendingMessage = new PendingMessage(MessagesActivity.context, rowId, message, id,
                        PreferenceReader.getLong(ChangeDeltaKey.UserExt), GroupAction.AddMember, notification);

                // The group id comes from the server's reply, not from MessagesActivity.groupId.
                pendingMessage.setGroupId(Long.valueOf(contactRequest.getGroupId()).longValue());
                pendingMessage.setChannel(MessagesActivity.channel);
                pendingMessage.send();
                            
                Session.logInfo(MessagesActivity.TAG, "Member Added: " + contactRequest.toString());
                return true;
            }

        }
        catch (Exception e) {
            // Any failure, such as a bad number, an interrupted wait or a storage error, is
            // logged, and the method falls through to false.
            Session.logError(MessagesActivity.TAG, "Error getting group members.",e);
        }
        return false;
    }
    
    protected void hideKeyboard(){
        // Flags of 0 request a plain hide using the contact filter's window.
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(this.contactFilter.getWindowToken(), 0);                
    }
}
