package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.request.ContactRequest;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;

import java.util.concurrent.Callable;

/**
 * Sends the request and records the response code on that same request object, which is then
 * returned.
 */
class AddMemberCallable implements Callable<ContactRequest>{

    final GroupInviteDialog owner;
    
    final ContactRequest request;
    
    private final ContactRequest requestCopy;

    AddMemberCallable(GroupInviteDialog owner, ContactRequest p_ContactRequest){
        this.owner = owner;
        this.request = p_ContactRequest;
        requestCopy = request;
    }
    
        @Override
        public ContactRequest call() {
            return execute();
        }
        
        public ContactRequest execute(){
            try {
                requestCopy.setResponseCode(requestCopy.send());
            } catch (Exception e) {
                // Any exception from send becomes ResponseCode.Error, so the caller reads a code
                // instead of catching an exception.
                requestCopy.setResponseCode(ResponseCode.Error);
            }               
            return requestCopy;
        }
    }
