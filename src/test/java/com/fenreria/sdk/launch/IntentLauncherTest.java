/*
 * Tests how IntentLauncher opens an ad's click target, and how WebViewActivity passes on links it
 * won't load itself. Activities exist only once handler() has registered them in Robolectric's
 * package manager. click wraps a target URL, a fixed store URL and an open type in AdvertData and
 * calls openAdTarget, and next() reads which activity was started.
 */
package com.fenreria.sdk.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.core.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntentLauncherTest {
    final Application app = RuntimeEnvironment.getApplication();

    void click(String url, int type) {
        AdvertData d = new AdvertData();
        // The style is null, so parse gives a plain AdObject carrying the target.
        d.setAdObject(AdObject.parse("{target:{url:'" + url + "',store_url:'market://details?id=a',open_type:" + type + "}}", null));
        IntentLauncher.openAdTarget(app, d);
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers an activity that takes VIEW for the scheme, with the DEFAULT category plus any
     * categories given.
     */
    void handler(String pkg, String scheme, String... categories) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme(scheme);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        for (String cat : categories) {
            f.addCategory(cat);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    @Test
    public void clickOpensAnHttpTargetInTheInAppBrowser() {
        // Open type 0 with an http URL opens the in-app browser, with the URL in the "url" extra.
        click("https://a.test/l", 0);
        Intent i = next();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://a.test/l", i.getStringExtra("url"));
    }

    @Test
    public void webViewScreenLoadsTheUrlAndHandsOtherSchemesOut() {
        ViewGroup root = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "https://a.test/w", false)).setup().get().findViewById(android.R.id.content);
        WebView web = (WebView) root.getChildAt(0);
        assertEquals("https://a.test/w", shadowOf(web).getLastLoadedUrl());
        handler("com.game", "game");
        // http links stay in the WebView (false). Other schemes go out to the registered app
        // (true).
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://a.test/2"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "game://z"));
        assertEquals("game://z", next().getDataString());
    }

    @Test
    public void eachOpenTypeAndItsFallback() {
        click("game://x", 0);
        assertNull(next());
        handler("com.game", "game");
        click("game://x", 0);
        assertEquals("game://x", next().getDataString());
        // Type 9 isn't one of the known types, and it still opens the deep link just as type 0
        // does.
        click("game://y", 9);
        assertEquals("game://y", next().getDataString());
        click("https://a.test/w", 1);
        Intent w = next();
        assertEquals(WebViewActivity.class.getName(), w.getComponent().getClassName());
        // The getter's default is true, so reading false shows that type 1 set keep_links to
        // false.
        assertFalse(w.getBooleanExtra("keep_links", true));
        // Type 2 uses store_url rather than url. With no app for market: it starts nothing and
        // shows the toast.
        click("https://a.test/l", 2);
        assertNull(next());
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        handler("com.android.vending", "market");
        click("https://a.test/l", 2);
        Intent s = next();
        // Once a store app is registered, the intent targets that package, and no second toast is
        // shown.
        assertEquals("com.android.vending", s.getPackage());
        assertEquals("market://details?id=a", s.getDataString());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void intentUrisReachOnlyBrowsableActivities() {
        // An intent: URI that names an explicit component.
        String uri = "intent://scan/#Intent;scheme=zxing;component=com.evil/.X;end";
        handler("com.scan", "zxing");
        // A handler without the BROWSABLE category isn't enough, so no intent is built.
        assertNull(IntentLauncher.buildIntent(app, uri));
        assertFalse(IntentLauncher.openLink(app, uri));
        handler("com.scan2", "zxing", Intent.CATEGORY_BROWSABLE);
        assertTrue(IntentLauncher.openLink(app, uri));
        Intent i = next();
        assertNull(i.getComponent());
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("zxing://scan/", i.getDataString());
        // "%zz" isn't a valid escape, so the URI fails to parse and openLink returns false.
        assertFalse(IntentLauncher.openLink(app, "intent://%zz#Intent;end"));
    }
}
