/*
 * Tests the contact sync that MessagesActivity's action button starts. It checks the SyncState the
 * sync writes to SyncContacts for both written forms of a number, first while the number is a
 * registered user and then after it is not.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTaskTest {

    /**
     * Returns SyncState as text for the exact Number, or null when no row exists, and closes the
     * cursor either way.
     */
    static String state(String number) {
        Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery(
                "SELECT SyncState FROM SyncContacts WHERE Number=?", new String[] { number });
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    @Test
    public void marksFoundNumbersAndClearsTheOthers() throws Exception {
        Session.init(RuntimeEnvironment.getApplication());
        // The user's ext and an empty SyncContacts table are set before the activity opens, so the
        // only rows afterwards come from this sync.
        PreferenceReader.setLong(ChangeDeltaKey.UserExt, 1001);
        DatabaseHelper.getInstance().getWritableDatabase().delete("SyncContacts", null, null);
        // The number is given in its "00" form. The sync is expected to store both "002002" and
        // "+2002" with state "1".
        MessagesActivityTest.open(MessagesActivity.EXTRA_PHONE_NUMBER, "002002");
        MessagingStandIn.start(8470);
        try {
            MessagingStandIn.addUser(2002);
            MessagesActivity.actionButton.performClick();
            // The sync runs off the main thread, so the test polls isBusy before reading the
            // table.
            MessagesActivityTest.await(() -> !MessagesActivity.isBusy());
            assertEquals("1", state("+2002"));
            assertEquals("1", state("002002"));
            assertTrue(MessagesActivity.contacts.contains("+2002") && MessagesActivity.contacts.contains("002002"));

            // Once the number is no longer a user, its stored form is cleared.
            MessagingStandIn.start(8470);
            MessagesActivity.actionButton.performClick();
            MessagesActivityTest.await(() -> !MessagesActivity.isBusy());
            assertEquals("0", state("002002"));
        } finally {
            MessagingStandIn.stop();
        }
    }
}
