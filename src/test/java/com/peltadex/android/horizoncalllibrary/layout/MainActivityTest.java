package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.database.Cursor;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.ResourceStrings;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startSetsTheAppUp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, MainActivity.instance);
		assertEquals("Delivered", ResourceStrings.textDelivered);
		// settings fall back to the defaults in res/values
		assertEquals(10485760, PreferenceReader.getInt(ChangeDeltaKey.MaxUploadMessageBytes));
		assertEquals(0L, PreferenceReader.getLong(ChangeDeltaKey.UserExt));
		Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT * FROM Messages, Adverts", null);
		assertTrue(c.getColumnIndex("CurrentBalance") >= 0);
		c.close();

		MainActivity.showErrorMessage(activity, "No connection");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertNotNull(Session.getContext());
	}
}
