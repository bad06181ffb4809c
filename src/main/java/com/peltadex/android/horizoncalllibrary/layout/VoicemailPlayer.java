package com.peltadex.android.horizoncalllibrary.layout;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.ResourceStrings;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.task.TaskParams;

import java.io.IOException;

/**
 * Plays a voicemail file with Android's MediaPlayer: prepared in the background, then started. While it plays and
 * addToPlayer is set, the layout layoutResource is added to the view bubbleId of the list's row number position;
 * the fragment's refresh takes it away again when playback ends. A file that cannot be opened throws from the
 * constructor; one that cannot be prepared shows the voicemail error when the task ends.
 */
public class VoicemailPlayer extends AsyncTask<TaskParams, Void, Boolean> implements MediaPlayer.OnCompletionListener {
    final static String TAG = VoicemailPlayer.class.getName();

    final ActiveAdvertsFragment fragment;
    final int position;
    final int layoutResource;
    final boolean addToPlayer;
    final int bubbleId;
    final MediaPlayer mediaPlayer;
    protected boolean playing = false;

    public VoicemailPlayer(ActiveAdvertsFragment fragment, int position, int layoutResource, boolean addToPlayer, int bubbleId, String fileName,
            boolean looping) throws IOException {
        this.fragment = fragment;
        this.position = position;
        this.layoutResource = layoutResource;
        this.addToPlayer = addToPlayer;
        this.bubbleId = bubbleId;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(fileName);
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    protected Boolean doInBackground(TaskParams... params) {
        try {
            mediaPlayer.prepare();
            return true;
        } catch (Exception e) {
            Session.logError(TAG, "Voicemail prepare failed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean prepared) {
        if (!prepared) {
            mediaPlayer.release();
            MainActivity.showErrorMessage(fragment.getActivity(), ResourceStrings.voicemailPlaybackError);
            return;
        }
        if (addToPlayer) {
            View row = ActiveAdvertsFragment.advertsList.getChildAt(position - ActiveAdvertsFragment.advertsList.getFirstVisiblePosition());
            if (row != null) {
                LayoutInflater.from(fragment.getActivity()).inflate(layoutResource, (ViewGroup) row.findViewById(bubbleId));
            }
        }
        mediaPlayer.start();
        playing = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        mediaPlayer.release();
        fragment.refresh();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
        mediaPlayer.stop();
        mediaPlayer.release();
    }
}
