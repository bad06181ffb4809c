package com.peltadex.android.horizoncalllibrary.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.layout.WebViewActivity;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;
import com.peltadex.android.horizoncalllibrary.stubs.RestStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on this machine: the stand-ins of stubs/, then, under Robolectric, the Activity
 * named on the command line (MainActivity when none is named) with the name=value string extras that
 * follow it, and prints what its screen shows, and the screen of any Activity that it opens at once.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final String PACKAGE = "com.peltadex.android.horizoncalllibrary.layout.";

	public static void main(String[] args) throws Exception {
		System.setProperty("start.activity", String.join(" ", args).trim());
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void show() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MessagingStandIn.start(Integer.parseInt(app.getString(R.string.messaging_port)));
		RestStandIn.start(RestStandIn.MEDIA_PORT, RestStandIn.HTTPS_PORT);
		RestStandIn.trustStandIn();
		// Frames are not drawn, so that an endless animation (the call screen's) lets the looper idle.
		ShadowChoreographer.setPaused(true);
		String[] words = System.getProperty("start.activity").split("\\s+");
		Class<? extends Activity> type = Class.forName(PACKAGE + (words[0].isEmpty() ? "MainActivity" : words[0])).asSubclass(Activity.class);
		Intent intent = new Intent(app, type);
		for (int i = 1; i < words.length; i++) {
			String[] extra = words[i].split("=", 2);
			intent.putExtra(extra[0], extra.length > 1 ? extra[1] : "");
		}
		if (type == WebViewActivity.class) {
			// the web page screen is given its page before it starts
			WebViewActivity.setUrl(intent.getStringExtra("url"));
		}
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(activity);
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(opened);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID && view.getResources() != null) {
			try {
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// an id without a name
			}
		}
		if (view instanceof EditText) {
			line += " [" + ((EditText) view).getText() + "] hint: " + ((EditText) view).getHint();
		} else if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
