/*
 * An end-to-end Robolectric test: a tel link in WebViewActivity starts CallActivity. The test then
 * checks that the dialled number and the pressed keys reach MessagingStandIn in order.
 * MessagingStandIn is started on the port from the messaging_port resource, which is the same
 * setting MessageSender uses, so the app's requests reach it. The test also steps the calling
 * animations by hand to show that they restart each other.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.Transformation;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @After
    public void tearDown() {
        // Stopping after each test frees the port for the next start.
        MessagingStandIn.stop();
    }

    @Test
    public void webPageNumberIsCalledThenKeysReachTheCallInOrderAndTheAnimationKeepsRunning() throws Exception {
        MessagingStandIn.start(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.messaging_port)));
        // The calling animation never ends: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        WebViewActivity page = WebViewActivityTest.open("https://example.org/page");
        // The client must claim the tel link. "%2B44-20-7946" decodes to "+44-20-7946", and with
        // dashes dropped and "+" written as "00" it becomes the 0044207946 seen in calls().
        assertTrue(shadowOf(page.contentView).getWebViewClient().shouldOverrideUrlLoading(page.contentView, "tel://%2B44-20-7946"));
        CallActivity a = Robolectric.buildActivity(CallActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        // Four clicks and one long click give five digits, "089**", so the long press on the star
        // key also sends a star.
        a.keyZeroButton.performClick();
        a.keyEightButton.performClick();
        a.keyNineButton.performClick();
        a.keyStarButton.performClick();
        a.keyStarButton.performLongClick();
        // Keys reach the server asynchronously, so the test waits for all five before reading the
        // call and digit lists.
        MessagesActivityTest.await(() -> MessagingStandIn.digits().length() == 5);
        assertEquals("[0044207946]", MessagingStandIn.calls().toString());
        assertEquals("089**", MessagingStandIn.digits());
        assertNotNull(a.keyNineButton.getAnimation());

        // Run the overlay's animation, then the image's, to their ends: the image's end starts both again.
        assertSame(CallActivity.callingImageAnimation, CallActivity.callingImage.getAnimation());
        assertSame(CallActivity.callingOverlayAnimation, CallActivity.callingOverlay.getAnimation());
        Transformation t = new Transformation();
        long time = 0;
        // Steps the overlay animation in 500 ms increments until getTransformation returns false,
        // which means it has ended.
        while (CallActivity.callingOverlayAnimation.getTransformation(time, t)) {
            time += 500;
        }
        assertTrue(CallActivity.callingOverlayAnimation.hasEnded());
        // Only the image animation is advanced. Its end should restart both animations, which
        // clears the overlay's ended state and stops this loop; the limit of 20 steps bounds the
        // wait if that never happens.
        for (int i = 0; i < 20 && CallActivity.callingOverlayAnimation.hasEnded(); i++) {
            CallActivity.callingImageAnimation.getTransformation(time += 500, t);
        }
        assertFalse(CallActivity.callingImageAnimation.hasEnded());
        assertFalse(CallActivity.callingOverlayAnimation.hasEnded());
        assertSame(CallActivity.callingOverlayAnimation, CallActivity.callingOverlay.getAnimation());
    }
}
