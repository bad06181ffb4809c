package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

/**
 * The loudspeaker button of a voicemail or advert row: switches the speakerphone on or off.
 */
class SpeakerClickListener implements View.OnClickListener {
	final MessageCursorAdapter owner;

	SpeakerClickListener(MessageCursorAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		AudioManager audioManager = (AudioManager) owner.activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
	}
}
