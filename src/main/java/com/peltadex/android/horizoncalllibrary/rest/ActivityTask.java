/*
 * Ties an async task to an activity through a weak reference, so a pending task does not keep the
 * activity alive. It can also show an indeterminate progress dialog that touches outside do not
 * dismiss; the dialog appears just before the background work and is cancelled when the result
 * arrives. getActivity returns null once the activity is collected, so callers check hasActivity
 * or isActivityGone first.
 */
package com.peltadex.android.horizoncalllibrary.rest;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.R;

import java.lang.ref.WeakReference;

/**
 * Async task bound to an activity through a weak reference,
 * optionally showing its own progress dialog.
 */
public abstract class ActivityTask extends BaseAsyncTask{

    /**
     * Null unless the constructor was given showProgress true; both lifecycle methods check for
     * null before using it.
     */
    protected ProgressDialog progressDialog;
    protected java.lang.ref.WeakReference activityRef;

	public ActivityTask(Activity activity, boolean showProgress) {
		activityRef = new WeakReference(activity);
		
		if (showProgress) {
			this.progressDialog = new ProgressDialog(activity);
			this.progressDialog.setIndeterminate(true);
			 
			progressDialog.setCanceledOnTouchOutside(false);		
	
			this.progressDialog.setMessage(activity.getResources().getString(
					 R.string.Text_Please_Wait));

		}
	}
	
	public boolean hasActivity(){
		return activityRef.get() != null;
	}
 
	public boolean isActivityGone(){
		return activityRef.get()==null;
	}
	protected Activity getActivity(){
		return (Activity)activityRef.get();
	}

	@Override
	protected void onPostExecute(Object result) {
		 
		super.onPostExecute(result);
        // Cancelling only a showing dialog avoids touching one that was never shown, for example
        // because onPreExecute found the activity finishing.
        if (progressDialog != null && progressDialog.isShowing()) 
        {
        	progressDialog.cancel();
        	
        }	
	}

	@Override
	protected void onPreExecute() {
		 
		super.onPreExecute();
		
		// Skips the dialog when the activity is collected or finishing, since a dialog needs a
		// live activity window to attach to.
		if(isActivityGone() || getActivity().isFinishing()){
			return;
		}
		
        if (progressDialog != null) {
        	progressDialog.show();
        }
	}

	}
