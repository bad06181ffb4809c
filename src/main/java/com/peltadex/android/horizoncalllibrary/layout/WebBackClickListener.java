/*
 * Back button handler for the web view screen: it steps back through the page history while there
 * is one, and closes the activity once on the first page.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {
    final WebViewActivity webViewActivity;

    WebBackClickListener(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        if (webViewActivity.contentView.canGoBack()) {
            webViewActivity.contentView.goBack();
        } else {
            webViewActivity.finish();
        }
    }
}
