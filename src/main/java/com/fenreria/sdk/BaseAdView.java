/*
 * Shows HTML content in a WebView and routes calls from the page to named CallbackHandlers. render
 * creates the WebView and exposes the bridge, and setContent stores the HTML. Whichever of the two
 * runs second does the load, because load needs both. A page call is moved to the main thread,
 * where it finds the handler registered under the given name and passes it a context whose result
 * goes back to the page as script. destroy drops the handlers and the WebView, and page calls or
 * results that arrive later go nowhere.
 */
package com.fenreria.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenreria.sdk.launch.web.bridge.CallbackContext;
import com.fenreria.sdk.launch.web.bridge.CallbackHandler;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad view that renders its content in a WebView. The page calls
 * window.xbbridge.call(handler, action, callbackId); the answer comes back through the page's own
 * window.xbbridgeOnResult(callbackId, result).
 */
public class BaseAdView {
    protected final Context context;
    protected String content;
    protected AdViewListener adListener;
    protected WebView webView;
    /**
     * Keyed by the first argument the page passes; registering the same name again replaces the
     * earlier handler.
     */
    private final Map<String, CallbackHandler> handlers = new HashMap<>();

    public BaseAdView(Context context) {
        this.context = context;
    }

    public void setAdListener(AdViewListener listener) {
        this.adListener = listener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void render(Activity activity, View parent, ProgressBar progressBar) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposed to script as window.xbbridge; only the @JavascriptInterface method of Bridge can
        // be called from the page.
        webView.addJavascriptInterface(new Bridge(), "xbbridge");
        // A parent that is not a ViewGroup leaves the WebView unattached, though content still
        // loads into it.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        load();
    }

    public void setContent(String content) {
        this.content = content;
        load();
    }

    private void load() {
        // render and setContent can come in either order; until both have run, nothing loads.
        if (webView != null && content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    protected void registerHandler(String name, CallbackHandler handler) {
        handlers.put(name, handler);
    }

    private void dispatch(String handler, String action, final String callbackId) {
        CallbackHandler h = handlers.get(handler);
        // An unknown handler name is dropped without any answer, so the page's callback never
        // fires.
        if (h == null) {
            return;
        }
        h.handle(action, new CallbackContext(result -> {
            // After destroy webView is null, so results that arrive late are dropped.
            if (webView != null) {
                // The callbackId is quoted as a JSON string, so it cannot break the script, while
                // result.getData() is inserted as is; callbackId 7 with data {"ok":true} runs
                // window.xbbridgeOnResult("7",{"ok":true}). The && skips pages that do not define
                // the function.
                webView.evaluateJavascript("window.xbbridgeOnResult && window.xbbridgeOnResult("
                        + new JsonPrimitive(String.valueOf(callbackId)) + "," + result.getData() + ")", null);
            }
        }));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        handlers.clear();
        if (webView != null) {
            // Removed from its parent before being destroyed, so the layout no longer holds a
            // destroyed view.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    private class Bridge {
        @JavascriptInterface
        public void call(final String handler, final String action, final String callbackId) {
            // JavascriptInterface methods run on a WebView background thread, so the call is
            // posted to the main thread, where the WebView and the handler map are used.
            new Handler(Looper.getMainLooper()).post(() -> dispatch(handler, action, callbackId));
        }
    }
}
