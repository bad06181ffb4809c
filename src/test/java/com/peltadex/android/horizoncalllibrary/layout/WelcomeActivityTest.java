/*
 * Robolectric tests for the welcome flow. The tests check that MainActivity starts WelcomeActivity
 * only while HasSeenWelcomeScreen is false, and they step through three fragments with the next
 * and back buttons. They also check that finishing or pressing back sets the flag. Helpers read
 * the top fragment and click buttons inside it, idling the main looper so each fragment change has
 * taken effect.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The last fragment the fragment manager lists is taken as the step on screen.
     */
    private static Fragment top(WelcomeActivity a) {
        List<Fragment> added = a.getFragmentManager().getFragments();
        return added.get(added.size() - 1);
    }

    /**
     * Clicks inside the current step's view, then returns the class of the step now on top.
     */
    private static Class<?> click(WelcomeActivity a, int id) {
        top(a).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return top(a).getClass();
    }

    @Test
    public void stepsForwardAndBackThenFinishEndsWelcomeForMain() {
        Session.init(RuntimeEnvironment.getApplication());
        PreferenceReader.setBoolean(ChangeDeltaKey.HasSeenWelcomeScreen, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeOneFragment.class, top(a).getClass());
        assertEquals(WelcomeTwoFragment.class, click(a, IdResources.buttonWelcomeNext));
        assertEquals(WelcomeOneFragment.class, click(a, IdResources.buttonBack));
        assertEquals(WelcomeTwoFragment.class, click(a, IdResources.buttonWelcomeNext));
        assertEquals(WelcomeThreeFragment.class, click(a, IdResources.buttonWelcomeNext));
        assertEquals(WelcomeTwoFragment.class, click(a, IdResources.buttonBack));
        assertEquals(WelcomeThreeFragment.class, click(a, IdResources.buttonWelcomeNext));

        // Resetting the flag here shows that the finish button itself sets it.
        PreferenceReader.setBoolean(ChangeDeltaKey.HasSeenWelcomeScreen, false);
        click(a, IdResources.buttonWelcomeFinish);
        assertTrue(a.isFinishing());
        assertTrue(PreferenceReader.getBoolean(ChangeDeltaKey.HasSeenWelcomeScreen));

        // Once the flag is set, MainActivity starts nothing.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void recreatedKeepsItsStepAlone() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        click(c.get(), IdResources.buttonWelcomeNext);
        // After recreate only one fragment is present and it is still step two, so the step is
        // restored, not added again.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().getFragmentManager().getFragments().size());
        assertEquals(WelcomeTwoFragment.class, top(c.get()).getClass());
    }

    @Test
    public void backMarksSeenAndFinishes() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Resetting the flag here shows that back itself sets it.
        PreferenceReader.setBoolean(ChangeDeltaKey.HasSeenWelcomeScreen, false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(PreferenceReader.getBoolean(ChangeDeltaKey.HasSeenWelcomeScreen));
    }
}
