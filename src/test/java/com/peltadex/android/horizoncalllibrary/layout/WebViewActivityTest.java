/*
 * Robolectric tests for WebViewActivity. The page URL is set through the static setUrl before each
 * build, and the WebView shadow records what was loaded and with which headers. The tests drive
 * the activity's WebViewClient and DownloadListener by hand to cover page load, errors, links,
 * downloads, back navigation and restoring from saved state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    static WebViewActivity open(String url) {
        // The URL is static, so it must be set before the activity is built, and it stays set for
        // later builds.
        WebViewActivity.setUrl(url);
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    @Test
    public void activationHostGetsHeaderAndLoadingPageUntilLoaded() {
        // These preference values make up the OHG-Custom header checked below.
        Session.init(RuntimeEnvironment.getApplication());
        PreferenceReader.setInt(ChangeDeltaKey.DeviceID, 7);
        PreferenceReader.setLong(ChangeDeltaKey.UserExt, 1234L);
        PreferenceReader.setLong(ChangeDeltaKey.UserPIN, 99L);
        WebViewActivity a = open("https://localhost:8443/topup");
        ShadowWebView content = shadowOf(a.contentView);
        assertEquals("https://localhost:8443/topup", content.getLastLoadedUrl());
        // The header joins Session.geName, the device id, the user value and the PIN with
        // semicolons, here "…;7;1234;99".
        assertEquals(Session.geName + ";7;1234;99", content.getLastAdditionalHttpHeaders().get("OHG-Custom"));
        assertEquals("file:///android_asset/webview_loading.html", shadowOf(a.animatedLoadingView).getLastLoadedUrl());
        // The page stays hidden behind the loading animation until onPageFinished.
        assertEquals(View.INVISIBLE, a.contentView.getVisibility());

        content.getWebViewClient().onPageFinished(a.contentView, "https://localhost:8443/topup");
        assertEquals(View.VISIBLE, a.contentView.getVisibility());
        assertEquals(View.GONE, a.animatedLoadingView.getVisibility());
    }

    @Test
    public void restoredWithoutItsPageReloadsItAndNoPageLoadsNothing() {
        // With no URL set, nothing is loaded.
        assertNull(shadowOf(open(null).contentView).getLastLoadedUrl());
        // The first activity saves its URL in the bundle. Clearing the static URL then shows that
        // the restored activity reloads the page from the saved state alone.
        WebViewActivity.setUrl("https://example.org/page");
        Bundle state = new Bundle();
        Robolectric.buildActivity(WebViewActivity.class).setup().saveInstanceState(state);
        WebViewActivity.setUrl(null);
        WebViewActivity restored = Robolectric.buildActivity(WebViewActivity.class).setup(state).get();
        assertEquals("https://example.org/page", shadowOf(restored.contentView).getLastLoadedUrl());
    }

    @Test
    public void otherHostHasNoHeaderAndErrorShowsNoConnection() {
        WebViewActivity a = open("https://example.org/page");
        ShadowWebView content = shadowOf(a.contentView);
        assertEquals("https://example.org/page", content.getLastLoadedUrl());
        // Requests to this host carry no custom header.
        assertTrue(content.getLastAdditionalHttpHeaders() == null || content.getLastAdditionalHttpHeaders().isEmpty());

        // -2 is passed as the error code. The later onPageFinished must not hide the error layout
        // again.
        content.getWebViewClient().onReceivedError(a.contentView, -2, "offline", "https://example.org/page");
        content.getWebViewClient().onPageFinished(a.contentView, "https://example.org/page");
        assertEquals(View.VISIBLE, a.errorLayout.getVisibility());
        assertEquals(WebViewActivity.noConnectionText, a.titleText.getText().toString());
        assertEquals(View.GONE, a.contentView.getVisibility());
    }

    @Test
    public void linksDownloadsAndBack() {
        WebViewActivity a = open("https://example.org/page");
        WebView view = a.contentView;
        ShadowWebView content = shadowOf(view);
        assertTrue(content.getWebViewClient().shouldOverrideUrlLoading(view, "external://https://example.org/x"));
        Intent external = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/x", external.getDataString());

        // Ordinary links stay inside the WebView and start no activity.
        assertFalse(content.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/next"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // A download is handed to another app with the file's URL as its data.
        content.getDownloadListener().onDownloadStart("https://example.org/f.pdf", "", "", "application/pdf", 10);
        assertEquals("https://example.org/f.pdf", shadowOf(a).getNextStartedActivity().getDataString());

        // Back steps through WebView history while it can, and finishes the activity only when
        // there is none.
        content.setCanGoBack(true);
        a.findViewById(com.peltadex.android.horizoncalllibrary.IdResources.buttonBack).performClick();
        assertEquals(1, content.getGoBackInvocations());
        assertFalse(a.isFinishing());
        content.setCanGoBack(false);
        a.findViewById(com.peltadex.android.horizoncalllibrary.IdResources.buttonBack).performClick();
        assertTrue(a.isFinishing());
    }
}
