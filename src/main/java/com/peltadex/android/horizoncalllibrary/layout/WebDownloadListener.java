/*
 * Hands any download the web view starts to another app by opening its URL with ACTION_VIEW, so
 * the page itself saves nothing; the user agent, disposition, type and length are not passed on.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class WebDownloadListener implements DownloadListener {
    final WebViewActivity webViewActivity;

    WebDownloadListener(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        webViewActivity.startActivity(intent);
    }
}
