package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.BoolResources;
import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.util.number.NumberNormalizer;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    protected static String loadingText;
    protected static String noConnectionText;
    protected static String url;

    protected LinearLayout errorLayout;

    protected TextView titleText;

    protected Button backButton;
    protected WebView contentView;
    protected WebView animatedLoadingView;
    protected ImageView backgroundImage;

    static {
        ay = "U";
    }

    protected static boolean pageLoaded = false;

    public static void setUrl(String newUrl) {
        url = newUrl;
    }

    /**
     * Treats the view's context as the activity and hides the soft keyboard only when some view
     * has focus.
     */
    public void HideSoftKeyboard(View view) {
        Activity activity = (Activity) view.getContext();
        if (activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Puts the message in the title and shows only the error layout, hiding both web views.
     */
    protected void showError(String errorMsg) {
        titleText.setText(errorMsg);
        errorLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        animatedLoadingView.setVisibility(View.GONE);
    }

    protected boolean isExternalLink(String urlString) {
        return urlString.startsWith("external://");
    }

    protected String stripExternalScheme(String urlString) {
        return urlString.replace("external://", "");
    }

    protected boolean isTelLink(String urlString) {
        return urlString.startsWith("tel://");
    }

    protected String telToNumber(String urlString) {
        urlString = urlString.replace("tel://", "");
        urlString = urlString.replace("%2B", "00");
        urlString = NumberNormalizer.normalizeNumber(urlString);
        return urlString;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static url survives recreation within the same process; after a process restart it
        // is null and is read back from the saved state.
        if (savedInstanceState != null && url == null) {
            url = savedInstanceState.getString("url");
        }

        loadingText = getResources().getString(StringResources.Text_Loading);
        noConnectionText = getResources().getString(StringResources.Text_No_Connection);
        setContentView(LayoutResources.webview);

        backButton = (Button) findViewById(IdResources.buttonBack);
        titleText = (TextView) findViewById(IdResources.textViewTitle);
        backgroundImage = (ImageView) findViewById(IdResources.imageViewBackground);
        errorLayout = (LinearLayout) findViewById(IdResources.linearLayoutError);

        backButton.setOnClickListener(new WebBackClickListener(this));
        contentView = (WebView) findViewById(IdResources.webViewContent);
        contentView.getSettings().setJavaScriptEnabled(true);

        animatedLoadingView = (WebView) findViewById(IdResources.webViewAnimatedLoading);
        animatedLoadingView.getSettings().setLoadWithOverviewMode(true);
        animatedLoadingView.getSettings().setUseWideViewPort(true);

        // The loading view plays a bundled asset, scaled to fit by the two settings above.
        animatedLoadingView.loadUrl("file:///android_asset/webview_loading.html");

        // The compatibility flag turns DOM storage and file-URL access on together, or off
        // together.
        if (getResources().getBoolean(BoolResources.Preference_Uses_WebView_Compatibility)) {
            contentView.getSettings().setDomStorageEnabled(true);
            contentView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            contentView.getSettings().setAllowFileAccessFromFileURLs(true);
        } else {
            contentView.getSettings().setDomStorageEnabled(false);
            contentView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            contentView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        contentView.setWebChromeClient(new WebChromeClientImpl(this, this));
        contentView.setDownloadListener(new WebDownloadListener(this));
        contentView.setWebViewClient(new WebViewClientImpl(this, this));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history before leaving the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentView.canGoBack()) {
            contentView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    protected void onPause() {
        if (contentView != null) {
        }
        super.onPause();
    }

    /**
     * Returns false for a null URL or one with no host; the host comparison ignores case.
     */
    private static boolean isHostUrl(String urlString, String host) {
        String urlHost = urlString == null ? null : Uri.parse(urlString).getHost();
        return urlHost != null && urlHost.equalsIgnoreCase(host);
    }

    /**
     * LOAD_NO_CACHE, a disabled app cache and clearCache(true), which also deletes disk files,
     * make the next load fetch from the network.
     */
    private static void clearWebCache(WebView myWebView) {
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setAppCacheEnabled(false);
        myWebView.clearCache(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String host = getResources().getString(StringResources.activation_host);

        // Hidden and cleared before each reload, so no stale page or back history carries over.
        contentView.setVisibility(View.INVISIBLE);
        clearWebCache(contentView);
        contentView.clearHistory();

        if (isHostUrl(url, host)) {
            int deviceID = PreferenceReader.getInt(ChangeDeltaKey.DeviceID);
            long extension = PreferenceReader.getLong(ChangeDeltaKey.UserExt);
            long userPIN = PreferenceReader.getLong(ChangeDeltaKey.UserPIN);
            // The header value is Session.geName, the device ID, the extension and the stored PIN
            // joined by semicolons, and it is sent only to the activation host.
            String headerContent = Session.geName + ";" + deviceID + ";" + extension + ";" + userPIN;

            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("OHG-Custom", headerContent);
            contentView.loadUrl(url, extraHeaders);
        } else {
            contentView.loadUrl(url);
        }

    }

}
