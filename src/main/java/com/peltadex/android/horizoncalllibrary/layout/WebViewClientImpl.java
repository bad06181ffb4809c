/*
 * Routes navigation and page state for the WebView of webViewActivity. A url that isExternalLink
 * accepts opens through an ACTION_VIEW intent after stripExternalScheme. A url that isTelLink
 * accepts starts CallActivity with a tel Uri built from telToNumber. Any other url loads in the
 * view. When a page finishes and the error layout is not visible, it sets the static
 * WebViewActivity.pageLoaded flag and swaps the loading animation for the content. A load error
 * passes noConnectionText to showError.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientImpl extends WebViewClient {
    final WebViewActivity webViewActivity;

    WebViewClientImpl(WebViewActivity webViewActivity, Activity activity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webViewActivity.isExternalLink(url)) {
            webViewActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webViewActivity.stripExternalScheme(url))));
            return true;
        }
        if (webViewActivity.isTelLink(url)) {
            Intent intent = new Intent(webViewActivity, CallActivity.class);
            intent.setData(Uri.fromParts("tel", webViewActivity.telToNumber(url), null));
            webViewActivity.startActivity(intent);
            return true;
        }
        // Returning false lets the WebView load the url itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The page replaces the loading animation unless an error is shown.
        if (webViewActivity.errorLayout.getVisibility() != View.VISIBLE) {
            WebViewActivity.pageLoaded = true;
            webViewActivity.contentView.setVisibility(View.VISIBLE);
            webViewActivity.animatedLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        webViewActivity.showError(WebViewActivity.noConnectionText);
    }
}
