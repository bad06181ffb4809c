package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.rest.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

/**
 * Loads a picture off the UI thread and shows it in a dialog over the conversation, unless the
 * conversation has closed by then. The dialog also closes on a touch outside it.
 */
public class PictureDisplayTask extends BaseAsyncTask {
    private final Activity activity;
    private final MessagesActivity owner;
    private final String path;

    public PictureDisplayTask(Activity activity, MessagesActivity owner, String path, boolean rounded, boolean fullScreen, boolean modal) {
        this.activity = activity;
        this.owner = owner;
        this.path = path;
    }

    public void start(String[] params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return DataMessageUploader.decodeScaledBitmap(path, 320);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == null || owner.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        ImageView image = new ImageView(activity);
        image.setImageBitmap((Bitmap) result);
        dialog.setContentView(image);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
