/*
 * Shows the numbers from MessagesActivity.loadAppUsers in a plain list. A tap passes the chosen
 * number to forwardTo, which picks the message type from the intent extras, starts one upload
 * through DataMessageUploader and closes the activity. Both paths of forwardTo end in finish, so
 * the activity closes after a tap whether or not anything was sent.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;

import java.util.List;

/**
 * Lists the app users and forwards a message to the one chosen, then closes. Extras:
 * "ForwardMessage" (true to forward), and the message: "messageText" (a text), "quickType"
 * ("takePicture" or "captureVideo") with its file in "EXTRA_FILEPATH", or "voicemailFile".
 */
public class QuickContactChooserActivity extends BaseActivity {

	/**
	 * Kept as a field so the click listener can map a list position back to the number shown
	 * there; the same list backs the adapter.
	 */
	protected List<String> numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numbers = MessagesActivity.loadAppUsers();
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				forwardTo(numbers.get(position));
			}
		});
		setContentView(list);
	}

	protected void forwardTo(String number) {
		Bundle extras = getIntent().getExtras();
		// With no extras, or with ForwardMessage absent or false, nothing is sent and the activity
		// just closes.
		if (extras != null && extras.getBoolean("ForwardMessage")) {
			String text = extras.getString("messageText");
			String quickType = extras.getString("quickType");
			String content = "";
			byte type;
			// A text extra wins over the file extras: with both messageText and quickType set, a
			// text message is sent and the file is ignored.
			if (text != null) {
				type = MessageType.Text.getValue();
			} else if ("takePicture".equals(quickType)) {
				content = extras.getString("EXTRA_FILEPATH");
				// The type follows the file ending, ignoring case: "IMG.PNG" gives Png, and
				// "photo.jpeg" or any other ending gives Jpeg. EXTRA_FILEPATH must be present on
				// this path.
				type = content.toLowerCase().endsWith(".png") ? MessageType.Png.getValue() : MessageType.Jpeg.getValue();
			} else if ("captureVideo".equals(quickType)) {
				content = extras.getString("EXTRA_FILEPATH");
				type = MessageType.Mp4.getValue();
			} else if (extras.getString("voicemailFile") != null) {
				content = extras.getString("voicemailFile");
				type = MessageType.VoiceMail.getValue();
			} else {
				finish();
				return;
			}
			// The sender is the stored UserExt and the recipient is the normalized chosen number.
			// A text message sends empty content, a file message sends empty text, and both are
			// stamped with the current time.
			new DataMessageUploader(this, PreferenceReader.getLong(ChangeDeltaKey.UserExt), "", NumberNormalizer.normalizeNumber(number), type,
					text == null ? "" : text, content, System.currentTimeMillis()).executeUpload(new Void[0]);
		}
		finish();
	}
}
