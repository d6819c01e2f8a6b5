/*
 * Checks the AppLovin app-open ad: it loads when Scripts.start runs, its lifecycle adapter reaches
 * onStart once, and showAdIfReady shows a loaded ad or else starts a load.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMaxKaiPingSdkTest {
    @Test
    public void theAppOpenAdLoadsAtStart() {
        Scripts.start();
        assertTrue(Scripts.all().contains("window.ADSDK.setKaiPingLoad(1)"));
    }

    @Test
    public void onStartIsReachedThroughTheLifecycleAdapter() {
        Scripts.start();
        assertEquals(1, AppLovinMaxSDKTest.logs("AppLovinMaxKaiPingSdk", "onStart:"));
    }

    @Test
    public void showAdIfReadyShowsAReadyAdAndLoadsOtherwise() {
        // The ad loaded at start is shown and the reload fails offline. The next call, with
        // nothing ready, answers only the failure.
        Scripts.start();
        AppLovinMaxSDKTest.offline();
        Scripts.clear();
        AppLovinMaxKaiPingSdk.showAdIfReady();
        Scripts.idle();
        String failed = "window.ADSDK.onLoadFail(\"No network connection-1009\")";
        assertEquals(List.of("window.ADSDK.adIsShow()", failed), Scripts.all());
        Scripts.clear();
        AppLovinMaxKaiPingSdk.showAdIfReady();
        Scripts.idle();
        assertEquals(List.of(failed), Scripts.all());
    }
}
