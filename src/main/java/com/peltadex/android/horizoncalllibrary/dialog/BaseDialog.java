package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Dialog showing the title, the text and the layout of getLayoutResId (dialogView). OK calls
 * onConfirm, which closes the dialog; a subclass may keep it open by not calling it.
 */
public abstract class BaseDialog extends AlertDialog {

    protected final View dialogView;

    public BaseDialog(Activity p_Activity, String p_Title, String p_Text) {
        super(p_Activity);
        dialogView = p_Activity.getLayoutInflater().inflate(getLayoutResId(), null);
        setTitle(p_Title);
        setMessage(p_Text);
        setView(dialogView);
        setButton(BUTTON_POSITIVE, p_Activity.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, p_Activity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the button's own handler, which would always close the dialog.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * Shows the dialog.
     */
    public void onResume() {
        show();
    }

    public void onConfirm() {
        dismiss();
    }
}
