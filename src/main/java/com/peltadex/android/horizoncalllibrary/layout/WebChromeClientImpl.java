/*
 * Shows load progress in the activity's title bar: the loading text while the page loads, and the
 * page's own title once progress reaches 100.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeClientImpl extends WebChromeClient {
    final Activity activity;

    WebChromeClientImpl(WebViewActivity webViewActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.setTitle(WebViewActivity.loadingText);
        // WebView reports 0 to 100 while the window progress runs 0 to 10000, so 50 becomes 5000.
        activity.setProgress(progress * 100);
        if (progress == 100) {
            activity.setTitle(view.getTitle());
        }
    }
}
