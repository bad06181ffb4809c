package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Confirmation dialog with a title and a message (messageView); OK calls onConfirm, which closes
 * it.
 */
public class BaseTask extends AlertDialog {

    protected final TextView messageView;

    public BaseTask(Activity p_Activity, String p_Title, String p_Text) {
        super(p_Activity);
        messageView = new TextView(p_Activity);
        messageView.setText(p_Text);
        setTitle(p_Title);
        setView(messageView, 40, 20, 40, 0);
        setButton(BUTTON_POSITIVE, p_Activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, p_Activity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /**
     * A modal task can be closed only by its buttons.
     */
    public void setModal(boolean modal) {
        setCancelable(!modal);
    }

    public void onConfirm() {
        dismiss();
    }
}
