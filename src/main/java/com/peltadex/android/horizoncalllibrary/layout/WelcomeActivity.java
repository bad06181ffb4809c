/*
 * Runs a three-step welcome flow by swapping WelcomeOneFragment, WelcomeTwoFragment and
 * WelcomeThreeFragment in one frame through static methods that use the live instance. The
 * HasSeenWelcomeScreen preference is set to true as soon as the screen is created, and again when
 * markSeenAndFinish or the back key ends it. The static instance is registered in onCreate and
 * cleared in onDestroy, so the step methods work only while an instance is alive.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.AnimResources;
import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;

public class WelcomeActivity extends BaseActivity {
	private static WelcomeActivity instance = null;
	static {
		ay = "V";
	} 
	
	
	protected static void markSeenAndFinish() {
	    PreferenceReader.setBoolean(ChangeDeltaKey.HasSeenWelcomeScreen, true);
	    if (instance != null) {
		instance.finish();
	    }
	}
	
	/**
	 * Needs a live instance, or it throws. Forward uses the slide_in_left/slide_out_right pair and
	 * backward uses the mirror pair. Both replace whatever fragment is in the frame and set no pop
	 * animations.
	 */
	protected static void showFragment(Fragment fragment, String tag, boolean forward) {
		FragmentManager fragmentManager = instance.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		fragmentManager.findFragmentByTag(tag);
		if (forward) {
			transaction.setCustomAnimations(AnimResources.slide_in_left, AnimResources.slide_out_right, 0, 0);
			transaction.replace(IdResources.frameLayoutWelcome, fragment, tag);
		} else {
			transaction.setCustomAnimations(AnimResources.slide_in_right, AnimResources.slide_out_left, 0, 0);
			transaction.replace(IdResources.frameLayoutWelcome, fragment, tag);
		}
		transaction.commit();
	}
	
	public static void showStepOne(boolean forward) {
		showFragment(new WelcomeOneFragment(), "WelcomeOneFragmentTag", forward);
	}
	
	public static void showStepTwo(boolean forward) {
		showFragment(new WelcomeTwoFragment(), "WelcomeTwoFragmentTag", forward);
	}
	
	public static void showStepThree(boolean forward) {
		showFragment(new WelcomeThreeFragment(), "WelcomeThreeFragmentTag", forward);
	}

	@Override
	public void onBackPressed() {
		markSeenAndFinish();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.welcome);
		instance = this;
		Session.setScreenName(getResources().getString(StringResources.Text_Welcome));
		// On restore the fragment manager brings back the step that was shown, so step one is
		// added only on first creation.
		if (savedInstanceState == null) {
			showStepOne(true);
		}
		PreferenceReader.setBoolean(ChangeDeltaKey.HasSeenWelcomeScreen, true);
	}

	@Override
	protected void onDestroy() {
		// Clears only its own reference, so a newer instance registered in onCreate is not dropped
		// by an older one's late destroy.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
