/*
 * Runs a ContactRequest's send on whatever thread calls it and stores the outcome on that same
 * request, so GroupInviteDialog can submit it to an executor and read the server reply from the
 * returned object.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.request.ContactRequest;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;

import java.util.concurrent.Callable;

class AddMemberCallable implements Callable<ContactRequest>{

    final GroupInviteDialog owner;
    
    final ContactRequest request;

    AddMemberCallable(GroupInviteDialog owner, ContactRequest p_ContactRequest){
        this.owner = owner;
        this.request = p_ContactRequest;
    }
    
        @Override
        public ContactRequest call() {
            return execute();
        }
        
        public ContactRequest execute(){
            try {
                // An exception from send() becomes ResponseCode.Error instead of propagating, so
                // call() does not throw and the caller reads failure from the response code.
                request.setResponseCode(request.send());
            } catch (Exception e) {
                request.setResponseCode(ResponseCode.Error);
            }               
            return request;
        }
    }
