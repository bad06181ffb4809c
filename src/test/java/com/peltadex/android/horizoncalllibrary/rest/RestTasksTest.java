package com.peltadex.android.horizoncalllibrary.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.stubs.RestStandIn;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RestTasksTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		RestStandIn.start(RestStandIn.MEDIA_PORT, RestStandIn.HTTPS_PORT);
		RestStandIn.trustStandIn();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Session.init(activity);
		PreferenceReader.setLong(ChangeDeltaKey.UserExt, 4711);
		PreferenceReader.setLong(ChangeDeltaKey.UserPIN, 1234);
	}

	@After
	public void tearDown() {
		RestStandIn.stop();
	}

	static Object run(BaseAsyncTask task) throws Exception {
		// Waits up to 30 seconds for the background result.
		Object result = task.execute(new String[0]).get(30, TimeUnit.SECONDS);
		// Idles the main looper so completion work on the main thread, such as dismissing dialogs,
		// runs before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void getSendsHeadersAndParsesReply() throws Exception {
		ExampleRestTask task = new ExampleRestTask(activity, "/terminalid/T1");
		assertEquals(1, run(task));
		assertEquals("4711", task.reply.getString("ext"));
		assertEquals(Locale.getDefault().toString(), task.reply.getString("language"));
		assertEquals("T1", task.reply.getString("terminalid"));
	}

	@Test
	public void getFailureCodes() throws Exception {
		assertEquals(-5, run(new ExampleRestTask(activity, "/raw/not-json")));
		assertEquals(-2, run(new ExampleRestTask(activity, "/raw/")));
		assertEquals(-4, run(new ExampleRestTask(activity, "/bad path")));
		RestStandIn.stop();
		assertEquals(-99, run(new ExampleRestTask(activity, "/terminalid/T1")));
	}

	@Test
	public void postSendsCredentialsAndParsesReply() throws Exception {
		ExamplePostTask task = new ExamplePostTask(activity, "/activate", new JSONObject().put("number", "555"));
		assertEquals(1, run(task));
		assertEquals("555", task.reply.getString("number"));
		assertEquals("4711", task.reply.getString("ext"));
	}

	@Test
	public void eachPostClosesItsOwnProgress() throws Exception {
		ExamplePostTask first = new ExamplePostTask(activity, "/activate", new JSONObject());
		first.showDialog = true;
		first.execute(new String[0]);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// A second task built while the first runs must not take over the first one's progress
		// dialog: once the first finishes, the dialog it showed is dismissed.
		new ExamplePostTask(activity, "/activate", new JSONObject());
		first.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void postFailureCodesAndError() throws Exception {
		ExamplePostTask task = new ExamplePostTask(activity, "/raw/not-json", new JSONObject());
		assertEquals(-5, run(task));
		RestStandIn.stop();
		// With the server stopped a POST returns -1, unlike the -99 of a GET.
		assertEquals(-1, run(new ExamplePostTask(activity, "/activate", new JSONObject())));
		task.showError("Oops");
		assertEquals("Oops", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void activityTaskShowsProgressWhileRunning() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		ActivityTask task = new ActivityTask(activity, true) {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Holds the background work so the progress dialog can be checked while the
					// task is still running.
					release.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		};
		task.execute();
		assertTrue(task.progressDialog.isShowing());
		release.countDown();
		task.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(task.progressDialog.isShowing());
		// Once the activity is finishing, a new task's progress dialog is not shown.
		activity.finish();
		ActivityTask late = new ActivityTask(activity, true) {
		};
		late.execute();
		assertFalse(late.progressDialog.isShowing());
	}
}
