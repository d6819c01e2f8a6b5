/*
 * Tests ToponSDK's reward and interstitial ads. It covers the scripts a ready ad plays through
 * window.ADSDK, the failure codes and escaped info when loads fail offline, and the fallback after
 * a failed show. Ads load during activity start, so going offline before or after Scripts.start
 * decides whether they load.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToponSDKTest {
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void showRewardVideoPlaysTheReadyAd() {
        Scripts.start();
        Scripts.clear();
        // The ad loaded during start, so showing it reports platform, placement, show start and
        // end, revenue and success, in exactly this order.
        ToponSDK.ShowRewardVideo();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.set_id_ad_platform(\"0\")",
                "window.ADSDK.set_id_ad_space(\"YOUR_REWARD_PLACEMENT_ID\")", "window.ADSDK.adIsShow(\"1\")",
                "window.ADSDK.adIsShowEnd(\"1\")", "window.ADSDK.adValue('1000.0')", "window.ADSDK.onShowSuccess()"),
                Scripts.all());
    }

    @Test
    public void showInterstitialAdVideoPlaysTheReadyAd() {
        Scripts.start();
        Scripts.clear();
        ToponSDK.ShowInterstitialAdVideo();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.adValue('1000.0')", "window.ADSDK.onShowInterstitialAdSuccess()"),
                Scripts.all());
    }

    @Test
    public void failedLoadsAnswerTheCodeAndTheEscapedInfo() {
        // Going offline before start makes both loads fail with code 2001. The info's inner quotes
        // are backslash-escaped for the script string, and the interstitial's failure is answered
        // as onShowFailInter.
        offline();
        Scripts.start();
        List<String> scripts = Scripts.all();
        assertTrue(scripts.contains("window.ADSDK.onLoadFail(\"2001\")"));
        assertTrue(scripts.contains("window.ADSDK.onLoadFailInfo(\"code:[ 2001 ]desc:[ No connected network"
                + " for placement \\\"YOUR_REWARD_PLACEMENT_ID\\\" ]\")"));
        assertTrue(scripts.contains("window.ADSDK.onShowFailInter(\"2001\")"));
    }

    @Test
    public void aFailedPlayUsesTheAdUpAndTheNextShowFallsBackToAppLovin() {
        Scripts.start();
        // Going offline after the ads have loaded lets the show begin from a ready ad, which then
        // fails with 2001 and is used up.
        offline();
        Scripts.clear();
        ToponSDK.ShowRewardVideo();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.onShowFail(\"2001\")"), Scripts.all());
        Scripts.clear();
        // The next show has no ready ad, so it reports the fallback platform named in the expected
        // script and a load failure.
        ToponSDK.ShowRewardVideo();
        Scripts.idle();
        assertTrue(Scripts.all().contains("window.ADSDK.set_id_ad_platform(\"AppLovin\")"));
        assertTrue(Scripts.all().contains("window.ADSDK.onLoadFail(\"2001\")"));
    }
}
