package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static com.peltadex.android.horizoncalllibrary.layout.MessagesActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.data.MemberRole;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.messages.GroupAction;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.request.ContactRequest;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;
import com.peltadex.android.horizoncalllibrary.support.ContactEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupDialogsTest {
    MessagesActivity activity;

    @Before
    public void setUp() throws Exception {
        Session.init(RuntimeEnvironment.getApplication());
        PreferenceReader.setLong(ChangeDeltaKey.UserExt, 1001);
        // Clearing Messages means the row checks below only see rows the test itself caused.
        DatabaseHelper.getInstance().getWritableDatabase().delete("Messages", null, null);
        MessagingStandIn.start(8470);
        // The add test types 2002 into the contact filter, so that contact must be known and
        // synced first.
        Session.addSyncContact("2002");
        Session.setSyncState("2002", 1);
        // The extras go in as name/value pairs.
        activity = MessagesActivityTest.open(MessagesActivity.EXTRA_GROUP_ID, "77", MessagesActivity.EXTRA_GROUP_NAME, "Team");
    }

    @After
    public void tearDown() {
        MessagingStandIn.stop();
    }

    /**
     * The cast means this works only for AlertDialog subclasses. Idling the main looper runs the
     * click's queued work before the caller asserts anything.
     */
    static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsThePickedContactAndStoresTheMessage() throws Exception {
        activity.findViewById(IdResources.buttonFirst).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the filter still empty, confirming must leave the dialog open and add nobody to
        // group 77.
        confirm(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(MessagingStandIn.groupMembers("77").isEmpty());

        ((TextView) dialog.findViewById(IdResources.viewAbbeyContactFilter)).setText("2002");
        confirm(dialog);
        await(() -> !dialog.isShowing());
        // toArray turns both sides into lists of Object, so the single member must be the Long
        // 2002.
        assertEquals(Arrays.asList(2002L), Arrays.asList(MessagingStandIn.groupMembers("77").toArray()));
        Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery(
                "SELECT Type, Message, GroupAction FROM Messages WHERE Channel=?", new String[] { "77" });
        assertTrue(c.moveToFirst());
        assertEquals(MessageType.GroupDetails.getValue(), c.getInt(0));
        assertTrue(c.getString(1).contains("2002"));
        assertEquals("AddMember", c.getString(2));
        c.close();
        // The stored message goes out to the group.
        await(() -> !MessagingStandIn.messagesFor(77).isEmpty());
    }

    @Test
    public void aSlowOrFailedAddKeepsTheDialogAndStoresNothing() throws Exception {
        MessagingStandIn.stop();
        activity.findViewById(IdResources.buttonFirst).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(IdResources.viewAbbeyContactFilter)).setText("2002");
        // The socket accepts connections but never replies. The click must return within 5 s, so
        // the request cannot block the main thread while it waits.
        try (ServerSocket silent = new ServerSocket(8470)) {
            long start = System.currentTimeMillis();
            confirm(dialog);
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
        // The socket closed when the try block ended, so the pending request now fails. The sleep
        // and idle let that failure reach the UI before the checks.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT * FROM Messages", null).getCount());
    }

    @Test
    public void leavingHandsTheGroupOnAndTheStatusReloadsIt() throws Exception {
        new ContactRequest(GroupAction.AddMember, "77", Arrays.asList(2002L, 1001L)).send();
        // The activity's local list marks 1001, the user from setUp, as OWNER, so leaving must
        // pass the group to the remaining member.
        MessagesActivity.updateGroupMembers("77", Arrays.asList(new ContactEntry("2002"), new ContactEntry("1001", MemberRole.OWNER)));
        activity.findViewById(IdResources.buttonSecond).performClick();
        confirm(ShadowDialog.getLatestDialog());
        await(() -> ShadowDialog.getLatestDialog() instanceof StatusUpdateTask);
        // No progress dialog may still be showing once the status dialog is up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        assertEquals(Arrays.asList(2002L), Arrays.asList(MessagingStandIn.groupMembers("77").toArray()));
        assertEquals(1, MessagesActivity.groupMembers.size());
        assertTrue(MessagesActivity.groupMembers.get(0).isSelected());

        // Blanking the title shows that confirming the status dialog sets the group name again.
        MessagesActivity.titleText.setText("");
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("Team", MessagesActivity.titleText.getText().toString());
    }
}
