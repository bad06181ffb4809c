package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 *  Passes the grandparent of the clicked view to the adapter's click handler.
 */
class ViewClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;
	final int position;
	final String text;
	final String label;
	final byte type;
	final int count;
	final int offset;
	final boolean newConversation;
	final String name;

	ViewClickListener(MessageCursorAdapter owner, int position, String text, String label,
            byte type, int count, int offset, boolean newConversation, String name) {
		this.owner = owner;
		this.position = position;
		this.text = text;
		this.label = label;
		this.type = type;
		this.count = count;
		this.offset = offset;
		this.newConversation = newConversation;
		this.name = name;
	}

	@Override
	public void onClick(View v) {
	    
	    // Assumes the clicked view sits two levels below the row passed on. A shallower view
	    // yields a null parent and throws here.
	    View parentView = (View)v.getParent().getParent();
	    
		owner.handleMessageClick(parentView,position,text,label,type,count,offset,newConversation,name);

	}
}
