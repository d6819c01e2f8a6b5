/*
 * Exercises AdMobSDK's static bridge methods after Scripts.start. It checks the scripts each call
 * produces, read back through Scripts.all(), and the load messages logged under AdMobSDK. Cases:
 * init loading a rewarded ad and an interstitial, showing each, fallbacks and codes when nothing
 * is loaded or the app is in the background, the buy-spin rewarded flow, the banner's visibility
 * and lifecycle, and paid events logged for AppsFlyer. The shared helpers network, offline, idle,
 * logs and view come from AppLovinMaxSDKTest.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppLovinMaxSDKTest.idle;
import static org.cocos2dx.javascript.AppLovinMaxSDKTest.logs;
import static org.cocos2dx.javascript.AppLovinMaxSDKTest.network;
import static org.cocos2dx.javascript.AppLovinMaxSDKTest.offline;
import static org.cocos2dx.javascript.AppLovinMaxSDKTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobSDKTest {
    private static final String TAG = "AdMobSDK";

    /**
     * Clears the scripts left by start and init, so a test sees only what its own calls produce.
     */
    private static AppActivity startAndInit() {
        AppActivity activity = Scripts.start();
        AdMobSDK.sdkInit();
        Scripts.idle();
        Scripts.clear();
        return activity;
    }

    /**
     * Clears, runs one bridge call, lets posted work run, and returns only the scripts that call
     * produced.
     */
    private static List<String> call(Runnable bridge) {
        Scripts.clear();
        bridge.run();
        Scripts.idle();
        return Scripts.all();
    }

    @Test
    public void sdkInitLoadsTheRewardedAdAndTheInterstitial() {
        Scripts.start();
        AdMobSDK.sdkInit();
        Scripts.idle();
        // Each unit logs exactly one load after init.
        assertEquals(1, logs(TAG, "initRewardedVideoAd onAdLoaded"));
        assertEquals(1, logs(TAG, "loadInterstitialAd onAdLoaded"));
    }

    @Test
    public void showRewardVideoPlaysTheLoadedAdAnswersClicksAndLoadsTheNext() {
        AppActivity activity = startAndInit();
        AdMobSDK.ShowRewardVideo();
        // The last content view is the shown ad. Clicking it puts the click script ahead of the
        // show, end, value and success scripts.
        view(activity, View.class).performClick();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.adIsClick(\"1\")", "window.ADSDK.adIsShow(\"1\")",
                "window.ADSDK.adIsShowEnd()", "window.ADSDK.adValue('2500')", "window.ADSDK.onShowSuccess()"),
                Scripts.all());
        // The init load is still logged only once after the show.
        assertEquals(1, logs(TAG, "initRewardedVideoAd onAdLoaded"));
    }

    @Test
    public void showInterstitialAdVideoPlaysTheLoadedAdAndLoadsTheNext() {
        startAndInit();
        assertEquals(List.of("window.ADSDK.adValue('2500')", "window.ADSDK.onShowInterstitialAdSuccess()"),
                call(AdMobSDK::ShowInterstitialAdVideo));
        assertEquals(1, logs(TAG, "loadInterstitialAd onAdLoaded"));
    }

    @Test
    public void withNoAdLoadedTheShowsFallBackAndLoadFailuresAnswerTheCode() {
        Scripts.start();
        // With no network, init answers load failure code 2. The rewarded show names AppLovin as
        // the platform and fails its load, and the interstitial show answers admChaYeFailPlayMax.
        offline();
        assertEquals(List.of("window.ADSDK.onLoadFail(2)"), call(AdMobSDK::sdkInit));
        List<String> scripts = call(AdMobSDK::ShowRewardVideo);
        assertTrue(scripts.contains("window.ADSDK.set_id_ad_platform(\"AppLovin\")"));
        assertTrue(scripts.contains("window.ADSDK.onLoadFail(2)"));
        assertEquals(List.of("window.ADSDK.admChaYeFailPlayMax()"), call(AdMobSDK::ShowInterstitialAdVideo));
        // The missing network is logged once across all three calls.
        assertEquals(1, logs(TAG, "No network connection"));
    }

    @Test
    public void aShowInTheBackgroundAnswersTheCode() {
        startAndInit();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // A process importance of IMPORTANCE_CACHED means the app is not in the foreground, and
        // the show answers code 3.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(List.of(process));
        assertEquals(List.of("window.ADSDK.onShowFail(\"3\")"), call(AdMobSDK::ShowRewardVideo));
    }

    @Test
    public void buySpinWithNoAdAnswersNotAvailableAndLoadsForTheNextCall() {
        Scripts.start();
        // Keeps the connected network info so it can be restored after the offline calls.
        NetworkInfo connected = network().getActiveNetworkInfo();
        offline();
        // The first offline call only starts a load. The second finds no ad and answers
        // onNotAvailable, then the load failure 2.
        call(AdMobSDK::ShowRewardVideoBuySpin);
        assertEquals(List.of("window.ADSDK.onNotAvailable()", "window.ADSDK.onShowFail(2)"),
                call(AdMobSDK::ShowRewardVideoBuySpin));
        shadowOf(network()).setActiveNetworkInfo(connected);
        // Back online, again one call loads and the next one shows.
        call(AdMobSDK::ShowRewardVideoBuySpin);
        assertEquals(List.of("window.ADSDK.adValue('2500')", "window.ADSDK.onShowSuccess()"),
                call(AdMobSDK::ShowRewardVideoBuySpin));
    }

    @Test
    public void aBuySpinAdClosedBeforeItsRewardIsNotShownAgain() {
        AppActivity activity = Scripts.start();
        // Loads, then shows. Clicking the first child of the last content view closes the ad
        // before its reward, after which the next call answers onNotAvailable.
        call(AdMobSDK::ShowRewardVideoBuySpin);
        AdMobSDK.ShowRewardVideoBuySpin();
        ((ViewGroup) view(activity, View.class)).getChildAt(0).performClick();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.onNotAvailable()"), call(AdMobSDK::ShowRewardVideoBuySpin));
    }

    @Test
    public void loadBannerAndHideBannerShowAndHideTheLoadedBanner() {
        AdView banner = view(Scripts.start(), AdView.class);
        assertEquals(1, logs(TAG, "initBannerAd onAdLoaded"));
        // The banner is loaded at start but kept hidden at scale 0. LoadBanner and HideBanner only
        // switch its scale between 1 and 0.
        assertEquals(0, banner.getScaleX(), 0);
        AdMobSDK.LoadBanner();
        assertEquals(1, banner.getScaleY(), 0);
        AdMobSDK.HideBanner();
        assertEquals(0, banner.getScaleY(), 0);
    }

    @Test
    public void pauseResumeAndDestroyReachTheBanner() {
        AppActivity activity = Scripts.start();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // After each lifecycle call, 60 s of looper time passes. Pause leaves one banner load,
        // resume loads again, and destroy adds none.
        instrumentation.callActivityOnPause(activity);
        idle(60);
        assertEquals(1, logs(TAG, "initBannerAd onAdLoaded"));
        instrumentation.callActivityOnResume(activity);
        idle(60);
        assertEquals(2, logs(TAG, "initBannerAd onAdLoaded"));
        instrumentation.callActivityOnDestroy(activity);
        idle(60);
        assertEquals(2, logs(TAG, "initBannerAd onAdLoaded"));
    }

    @Test
    public void paidEventsGoToAppsFlyer() throws InterruptedException {
        Scripts.start();
        // The banner from start plus the init, rewarded and interstitial calls give three paid
        // events. Each logs recordImpression with revenue 0.0025, which is the 2500 sent to the
        // script divided by one million.
        for (Runnable bridge : List.<Runnable>of(AdMobSDK::sdkInit, AdMobSDK::ShowRewardVideo,
                AdMobSDK::ShowInterstitialAdVideo)) {
            bridge.run();
            Scripts.idle();
        }
        for (String type : List.of("banner", "rewarded", "interstitial")) {
            assertTrue(ShadowLog.getLogsForTag("AppsFlyerSDK").stream().anyMatch(log -> log.msg.startsWith(
                    "recordImpression") && log.msg.contains("af_revenue=0.0025") && log.msg.contains("type=" + type)));
        }
        // AppsFlyer answers each event from its own threads.
        for (int i = 0; i < 100 && answers() < 3; i++) Thread.sleep(100);
        assertTrue(answers() >= 3);
    }

    private static long answers() {
        // Counts AppsFlyer log lines starting with "ad revenue", one per answered event.
        return ShadowLog.getLogsForTag("AppsFlyerSDK").stream().filter(log -> log.msg.startsWith("ad revenue")).count();
    }
}
