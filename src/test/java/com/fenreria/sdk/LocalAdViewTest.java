/*
 * Loads LocalAdView's HTML into its WebView and drives the "xbbridge" JavaScript interface the
 * view registers. Only the close action of the xblocal handler fires onClose, and it answers the
 * page through window.xbbridgeOnResult.
 */
package com.fenreria.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LocalAdViewTest {
    /**
     * Counts onClose calls, so the tests can tell "never" apart from "more than once".
     */
    int closed;
    LocalAdView view;
    ShadowWebView web;

    @Before
    public void render() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LocalAdView(a);
        view.setAdListener(new LocalAdView.LocalAdViewListener() {
            @Override
            public void onClose() {
                closed++;
            }
        });
        view.setContent("<p>ad</p>");
        view.render(a, new FrameLayout(a), null);
        // The shadow exposes the loaded data, the registered interfaces and the last script the
        // view evaluated.
        web = shadowOf(view.webView);
    }

    /** The page's call window.xbbridge.call(handler, action, callbackId). */
    private void pageCalls(String handler, String action, String callbackId) throws Exception {
        Object js = web.getJavascriptInterface("xbbridge");
        // Reflection is used because the interface object's class isn't visible here.
        // setAccessible lets the call through even when that class isn't public.
        Method call = js.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(js, handler, action, callbackId);
        // Runs the work posted to the main looper, so the close and the reply to the page have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCloseAnswersEmptyAndClosesTheView() throws Exception {
        assertEquals("<p>ad</p>", web.getLastLoadDataWithBaseURL().data);
        // The callback id contains a single quote; it ends up inside a double-quoted JavaScript
        // string, where it stays as it is.
        pageCalls("xblocal", "close", "c'1");
        assertEquals(1, closed);
        assertEquals("window.xbbridgeOnResult && window.xbbridgeOnResult(\"c'1\",{})", web.getLastEvaluatedJavascript());
    }

    @Test
    public void unknownActionOrHandlerGoesNowhere() throws Exception {
        // Neither an unknown action nor another handler name closes the view, and no script is
        // evaluated for them at all.
        pageCalls("xblocal", "open", "c2");
        pageCalls("other", "close", "c3");
        assertEquals(0, closed);
        assertNull(web.getLastEvaluatedJavascript());
    }
}
