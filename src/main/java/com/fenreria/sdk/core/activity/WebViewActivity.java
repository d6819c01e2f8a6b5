/*
 * Shows a WebView, with JavaScript on, for the URL that createIntent puts in the intent. http(s)
 * links always stay in the WebView. With keepLinks false, other schemes go first to
 * IntentLauncher.openLink. Back moves through the WebView's history before closing the screen, and
 * the WebView is destroyed along with the activity.
 */
package com.fenreria.sdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenreria.sdk.launch.IntentLauncher;

/**
 * A WebView screen for a URL. With keepLinks false, links that are not http(s) leave the page
 * through IntentLauncher.openLink.
 */
public class WebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_KEEP_LINKS = "keep_links";
    private WebView webView;

    public static Intent createIntent(Context context, String url, boolean keepLinks) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_KEEP_LINKS, keepLinks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent the default is false, so non-network links are handed to
        // openLink.
        final boolean keepLinks = getIntent().getBooleanExtra(EXTRA_KEEP_LINKS, false);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the link was handled. If openLink returns
                // false, for example for a tel: link with nothing to open it, the WebView loads
                // the link itself.
                return !keepLinks && !URLUtil.isNetworkUrl(url) && IntentLauncher.openLink(WebViewActivity.this, url);
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Only after the page history is used up does Back finish the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroying the WebView here releases its resources before the activity itself is
            // torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
