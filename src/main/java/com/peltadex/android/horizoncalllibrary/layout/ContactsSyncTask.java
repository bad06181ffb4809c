/*
 * A background task built with a set of numbers. When it finishes, it turns the long[] result into
 * sync-contact state through Session. Each positive entry registers both its "+" form and
 * MessagesActivity.contactNumber with sync state 1 and starts MessagesActivity.syncContacts for
 * each. Other entries set existing rows back to state 0. It then reports to
 * MessagesActivity.onContactsSynced whether any entry was positive. It also sets up a spinning
 * RotateAnimation for callers to use.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;
import com.peltadex.android.horizoncalllibrary.rest.BaseAsyncTask;

public class ContactsSyncTask extends BaseAsyncTask {
    final MessagesActivity activity;

    public ContactsSyncTask(MessagesActivity activity, Long... numbers){
        super(numbers);
        this.activity = activity;
        // Field initializers run before this constructor body, so rotation already exists and
        // duration is already 3000 when these calls apply them.
        rotation.setDuration(duration);
        rotation.setRepeatCount(Animation.INFINITE);
    }
    
    protected float fromDegrees = 0;
    /**
     * 360 * 5 = 1800 degrees, five full turns per cycle; with the 3000 ms duration that is one
     * turn every 600 ms, repeated indefinitely.
     */
    protected float toDegrees = 360 * 5;
    protected long duration = 3000;
    
    /**
     * Both pivots are 0.5 RELATIVE_TO_SELF, so the view spins about its own centre.
     */
    protected RotateAnimation rotation = new RotateAnimation(fromDegrees,
            toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    
    protected void processNumbers(long[] numbers){
        // Passes the same result to the base class's post-execute handling before this class
        // processes it.
        super.onPostExecute(numbers);
        boolean newNumbers = false;
        Long me = PreferenceReader.getLong(ChangeDeltaKey.UserExt);
        
        Long myNumber = Long.parseLong(NumberNormalizer.normalizeNumber(MessagesActivity.contactNumber));
        
        String test = String.valueOf(me);
        test = String.valueOf(myNumber);
        
        try{
            long l = Session.getAlternateNumber(myNumber.longValue());
            test = String.valueOf(l);
            test = NumberNormalizer.normalizeNumber(test);
            if (test != null){
                if (test.startsWith("00")){
                    test = test.replaceFirst("00", "");
                }
            }
        } catch (NumberFormatException e){
            test = null;
        }

        // A null result skips the loop, but onContactsSynced is still called, with false.
        if (numbers!=null){
            for (int i = 0; i < numbers.length; i++){
        
                String number = MessagesActivity.contactNumber;
                // For example, an entry of 4915112345678 becomes "+4915112345678"; zero or a
                // negative entry takes the else branch.
                if (numbers[i] > 0){
                    newNumbers = true;
                    String plus = "+";
                    plus += String.valueOf(numbers[i]);
                    // syncContacts takes an array, so each form is wrapped in a one-element array.
                    String[] tempId = new String[1];
                    tempId[0] = plus;
                    
                    // Sync both the "+" form and the stored form of the number.
                    Session.addSyncContact(tempId[0]);
                    Session.setSyncState(tempId[0], 1);           
                  
                    MessagesActivity.syncContacts(tempId);    
                    
                    // contactNumber is registered again for every positive entry, so several
                    // positive entries repeat the same add, state change and sync for it.
                    Session.addSyncContact(number);
                    Session.setSyncState(number, 1);
                  
                    tempId = new String[] { number };
                    
                    MessagesActivity.syncContacts(tempId);    
                    
                } else {
                    // Contact not found, set to no sync, if row exists.
                    String plus = "+";
                    // A non-positive value is prefixed as it stands, so -1 is looked up as "+-1"
                    // and 0 as "+0".
                    plus += String.valueOf(numbers[i]);
                    if (Session.hasSyncContact(plus)){
                        Session.setSyncState(plus, 0);
                    }
                    if (Session.hasSyncContact(number)){
                        Session.setSyncState(number, 0);
                    }
                }
            }
        }
        // newNumbers is true only if at least one entry was positive.
        MessagesActivity.onContactsSynced(newNumbers);
    }

    @Override
    protected void onPostExecute(Object o) {      
        // The background result must be a long[]; any other non-null type throws
        // ClassCastException here.
        processNumbers((long[]) o);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
