/*
 * Background task: doInBackground asks the server's /sticker endpoint for the id and writes the
 * body into the sticker directory, then reports true or false. onPostExecute, on the UI thread,
 * refreshes the adapter only on true. Failures are logged and leave the list as it was, so the
 * sticker stays missing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.rest.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.stickers.StickerFile;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a sticker missing on this device from the messaging server and keeps it as
 * stickers/&lt;id&gt;; the rows are then built again, so the sticker shows.
 */
class StickerDownloadTask extends BaseAsyncTask {
	final MessageCursorAdapter owner;
	final String stickerId;

	StickerDownloadTask(MessageCursorAdapter owner, Activity activity, String stickerId, ProgressBar progress,
			boolean showProgress) {
		this.owner = owner;
		this.stickerId = stickerId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Map<String, String> query = new HashMap<String, String>();
		query.put("id", stickerId);
		MessageSender.Response response = MessageSender.request("/sticker", query, null);
		// Any status other than OK counts as not found, with no retry, and the body is never read.
		if (response.getStatus() != ResponseCode.OK) {
			Session.logWarning(MessagesActivity.TAG, "Sticker " + stickerId + " not found");
			return false;
		}
		try {
			// The file is named by the sticker id alone, inside the directory StickerFile gives.
			StoragePaths.writeFile(StickerFile.getStickerDir(), stickerId, response.getBody());
			return true;
		} catch (IOException e) {
			Session.logError(MessagesActivity.TAG, "Unable to save sticker " + stickerId, e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Boolean.TRUE.equals also treats a null result as failure. notifyDataSetChanged rebinds
		// the rows so the newly saved file can be found.
		if (Boolean.TRUE.equals(result)) {
			owner.notifyDataSetChanged();
		}
	}
}
