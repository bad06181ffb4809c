package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.peltadex.android.horizoncalllibrary.rest.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

/**
 * Decodes a sticker or picture file, scaled down to the adapter's imageMaxSize, off the UI
 * thread and shows it on the button, unless the button was tagged for another row meanwhile.
 */
class StickerLoadTask extends BaseAsyncTask {
	final MessageCursorAdapter owner;
	final ImageButton button;
	final Object tag;

	StickerLoadTask(MessageCursorAdapter owner, ImageButton button) {
		this.owner = owner;
		this.button = button;
		this.tag = button.getTag();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return DataMessageUploader.decodeScaledBitmap((String) params[0], owner.imageMaxSize);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null && tag == button.getTag()) {
			button.setImageBitmap((Bitmap) result);
		}
	}
}
