/*
 * Robolectric tests of ActiveAdvertsFragment, run through MainActivity against the app's real
 * SQLite database. Each test clears the Messages and Adverts tables and inserts advert rows. Media
 * files are registered with ShadowMediaPlayer, and the tests then read the fragment's static views
 * and fields. The tests check which adverts are listed and how the play button starts and stops
 * playback. They also check the error dialog for an unreadable file and the new cursor after
 * pause/resume. The remaining checks cover the time format under a fixed zone and the empty view
 * shown when no advert has balance left.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.ResourceStrings;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.support.StoragePaths;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActiveAdvertsFragmentTest {

    /**
     * Session.init must run first, because PreferenceReader and DatabaseHelper both depend on it.
     * Setting HasSeenWelcomeScreen lets MainActivity open with the welcome flag already set.
     */
    private static SQLiteDatabase emptyDatabase() {
        Session.init(RuntimeEnvironment.getApplication());
        PreferenceReader.setBoolean(ChangeDeltaKey.HasSeenWelcomeScreen, true);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("Adverts", null, null);
        db.delete("Messages", null, null);
        return db;
    }

    /**
     * Inserts the Messages row first, because its returned row id becomes the advert's fMessageID.
     * Duration 12 is what later shows as "12 secs", and the balance is the only value each test
     * varies.
     */
    private static void advert(SQLiteDatabase db, String text, String file, int balance) {
        ContentValues m = new ContentValues();
        m.put("Message", text);
        m.put("Type", MessageType.Advert.getCode());
        m.put("Direction", 0);
        m.put("Date", "2024-05-01 10:20:30");
        m.put("Reference", file);
        ContentValues a = new ContentValues();
        a.put("fMessageID", db.insert("Messages", null, m));
        a.put("Duration", 12);
        a.put("TotalBalance", 1000);
        a.put("CurrentBalance", balance);
        db.insert("Adverts", null, a);
    }

    /**
     * AsyncTask.get waits for the player task to finish. Idling the main looper then runs the work
     * it posted back, so the row and player state are final before the assertions.
     */
    private static void clickPlay(ListView list, int position) throws Exception {
        list.getChildAt(position).findViewById(IdResources.imageButtonPlay).performClick();
        ActiveAdvertsFragment.player.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsForAdvertsWithBalancePlayStopAndFailure() throws Exception {
        SQLiteDatabase db = emptyDatabase();
        // Balances 500, 0 and 100: the zero-balance advert is expected to be left out, which puts
        // "Broken advert" at position 1 and makes the count 2.
        advert(db, "Win a prize", "ad1.mp3", 500);
        advert(db, "Spent advert", "ad2.mp3", 0);
        advert(db, "Broken advert", "ad3.mp3", 100);
        // Adverts are resolved in the received voicemail folder, which StoragePaths maps to the
        // audio folder. ad1 is given a 12000 ms length, and ad3 throws on load to reach the error
        // path.
        String dir = StoragePaths.getReceivedVoiceMailPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "ad1.mp3"), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "ad3.mp3"), new IOException("bad file"));
        // setup drives the activity through create, start and resume, so the fragment has built
        // its list before it is read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = ActiveAdvertsFragment.advertsList;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, ActiveAdvertsFragment.noAdvertsLayout.getVisibility());

        View row = list.getChildAt(0);
        assertEquals("Win a prize", ((TextView) row.findViewById(IdResources.textViewAdvertMessage)).getText().toString());
        assertEquals("12 secs", ((TextView) row.findViewById(IdResources.textViewPlayTime)).getText().toString());
        assertFalse(((TextView) row.findViewById(IdResources.textViewDetails)).getText().toString().isEmpty());
        assertEquals("Broken advert", ((TextView) list.getChildAt(1).findViewById(IdResources.textViewAdvertMessage)).getText().toString());

        // A second click on the same row must reuse the player object and take its MediaPlayer to
        // END, meaning it has been released.
        clickPlay(list, 0);
        VoicemailPlayer player = ActiveAdvertsFragment.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).getState());
        assertNotNull(row.findViewById(IdResources.progressBarPlayback));
        clickPlay(list, 0);
        assertSame(player, ActiveAdvertsFragment.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());

        // The list field is read again, not reused, so the click goes to whichever ListView the
        // fragment currently holds.
        clickPlay(ActiveAdvertsFragment.advertsList, 1);
        assertEquals(ResourceStrings.voicemailPlaybackError, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The cursor is kept from before pause/resume. Afterwards it must be closed, and the list
        // must still show the same two adverts from a new query.
        Cursor shown = ActiveAdvertsFragment.adapter.getCursor();
        main.pause().resume();
        assertTrue(shown.isClosed());
        assertEquals(2, ActiveAdvertsFragment.advertsList.getAdapter().getCount());
    }

    @Test
    public void groupTimesWrapTheLocalHour() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is pinned so the expected hour does not depend on the machine. The
        // finally block restores it so later tests see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals("1:30", ActiveAdvertsFragment.formatTimestamp(240501233000L, new Date()).split(" ")[0]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void noAdvertsViewWhenNoneHasBalance() {
        // The only advert has zero balance, so the empty layout shows and no adapter is ever set
        // on the list.
        advert(emptyDatabase(), "Spent advert", "ad2.mp3", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, ActiveAdvertsFragment.noAdvertsLayout.getVisibility());
        assertNull(ActiveAdvertsFragment.advertsList.getAdapter());
    }
}
