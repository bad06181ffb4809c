/*
 * Binds each cursor row into an inflated advert list item. The row gets the message text, a time
 * label the fragment builds from the Date and Data2 columns, the Duration column formatted as
 * seconds, and a play button. The button passes the row position and the voicemail file path to
 * the fragment's playVoicemail; the path joins the received voicemail folder and the Reference
 * column.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.util.Date;

/**
 * The rows of ActiveAdvertsFragment: an advert's text, time and length, and a control that plays its voicemail.
 */
public class VoicemailAdapter extends CursorAdapter {
    final ActiveAdvertsFragment fragment;
    final Activity activity;

    public VoicemailAdapter(ActiveAdvertsFragment fragment, Activity activity, Cursor cursor) {
        // Flags 0 set neither auto-requery nor a content observer, so the owner must swap or
        // change the cursor for the list to refresh.
        super(activity, cursor, 0);
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutResources.active_advert_listitem, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String date = cursor.getString(cursor.getColumnIndex("Date"));
        String date2 = cursor.getString(cursor.getColumnIndex("Data2"));
        // Captured now because the cursor moves on after binding, and the click needs the position
        // this row had.
        final int position = cursor.getPosition();
        // This is plain string concatenation, so the folder path must end with a separator for the
        // file name to fall inside it.
        final String fileName = StoragePaths.getReceivedVoiceMailPath() + cursor.getString(cursor.getColumnIndex("Reference"));

        ((TextView) view.findViewById(IdResources.textViewAdvertMessage)).setText(cursor.getString(cursor.getColumnIndex("Message")));
        ((TextView) view.findViewById(IdResources.textViewDetails)).setText(fragment.formatMessageTime(date, date2, new Date()));
        ((TextView) view.findViewById(IdResources.textViewPlayTime)).setText(fragment.formatSeconds(cursor.getInt(cursor.getColumnIndex("Duration"))));
        view.findViewById(IdResources.imageButtonPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.playVoicemail(activity, position, LayoutResources.active_advert_playing, true, IdResources.linearLayoutPlayMessage, fileName);
            }
        });
    }
}
