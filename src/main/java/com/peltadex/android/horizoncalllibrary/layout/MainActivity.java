/*
 * Opens the database, publishes itself as the static instance, adds the adverts fragment on a
 * fresh start and launches the welcome screen while the preference says it is unseen;
 * showErrorMessage shows an untitled dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialog.MessageDialog;

/**
 * The start: sets the app up, shows the active adverts, and opens the welcome screen until it has
 * been seen.
 */
public class MainActivity extends BaseActivity {
	public static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseHelper.getInstance().getWritableDatabase();
		instance = this;
		setContentView(LayoutResources.main);
		// On a restored state the fragment manager already brings the fragment back, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(IdResources.mainContent, new ActiveAdvertsFragment()).commit();
		}
		if (!PreferenceReader.getBoolean(ChangeDeltaKey.HasSeenWelcomeScreen)) {
			startActivity(new Intent(this, WelcomeActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Clears instance only if it still points here, so a newer screen's reference survives.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public static void showErrorMessage(Activity activity, String message) {
		new MessageDialog(activity, null, message).show();
	}
}
