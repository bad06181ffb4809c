/*
 * Holds one message's id, reference, text, type, status, direction, new flag and file location,
 * fixed at construction. On a click it sends them to MessageCursorAdapter.handleMessageClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 *  Passes the grandparent of the clicked view to the adapter's click handler.
 */
class ViewClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final int id;
	final String reference;
	final String message;
	final byte type;
	final int status;
	final int direction;
	final boolean isNew;
	final String fileLocation;

	ViewClickListener(MessageCursorAdapter owner, int id, String reference, String message,
            byte type, int status, int direction, boolean isNew, String fileLocation) {
		this.owner = owner;
		this.id = id;
		this.reference = reference;
		this.message = message;
		this.type = type;
		this.status = status;
		this.direction = direction;
		this.isNew = isNew;
		this.fileLocation = fileLocation;
	}

	@Override
	public void onClick(View v) {
	    
	    // Two getParent() steps require the tapped view to sit at least two levels below a View; a
	    // shallower view gives a null or non-View parent and this line throws.
	    View parentView = (View)v.getParent().getParent();
	    
		owner.handleMessageClick(parentView,id,reference,message,type,status,direction,isNew,fileLocation);

	}
}
