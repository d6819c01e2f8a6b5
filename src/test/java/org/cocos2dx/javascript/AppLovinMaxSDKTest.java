/*
 * Tests AppLovinMaxSDK's static bridge calls by the scripts they send, read through Scripts.all(),
 * and by its load log lines. Cases: init, showing each rewarded and interstitial unit, the banner,
 * and the retry schedules after failed loads. Its package-private helpers are also used by the
 * AdMob and app-open tests. Failures come from clearing the active network, and retries are timed
 * by moving the main looper's clock.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMaxSDKTest {
    /**
     * The script each failed load sends while offline; retries are counted by it.
     */
    static final String NO_NETWORK = "window.ADSDK.onLoadFail(\"MaxError{code=-1009, message=No network connection}\")";

    static ConnectivityManager network() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    static void offline() {
        // A null active network is how each test here goes offline.
        shadowOf(network()).setActiveNetworkInfo(null);
    }

    /**
     * Moves the main looper's clock and runs whatever falls due, with no real wait.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Counts exact message matches only.
     */
    static long logs(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }

    /** The view that the ads put on the screen last, or the last of the given type. */
    static <T extends View> T view(AppActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Scans from the last child backwards. A matching child must exist, as each caller expects
        // one.
        for (int i = content.getChildCount() - 1; ; i--) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
    }

    private static long count(String script) {
        return Scripts.all().stream().filter(script::equals).count();
    }

    /**
     * For each delay, the failure count must not change one second short of the delay and must
     * grow by one at the delay. For 30, the first 29 s add nothing and the 30th second adds the
     * retry's failure. Each delay is measured from the previous failure.
     */
    private static void assertRetries(int... delays) {
        for (int delay : delays) {
            long failures = count(NO_NETWORK);
            idle(delay - 1);
            assertEquals(failures, count(NO_NETWORK));
            idle(1);
            assertEquals(failures + 1, count(NO_NETWORK));
        }
    }

    @Test
    public void initAnswersAndLoadsTheFirstUnits() {
        Scripts.start();
        assertTrue(Scripts.all().contains("window.ADSDK.sdkInitSuccess_max()"));
        assertEquals(1, logs("AppLovinMaxSDK", "rewardedAd onAdLoaded"));
        assertEquals(1, logs("AppLovinMaxSDK", "createInterstitialAd onAdLoaded: "));
    }

    @Test
    public void showRewardVideoPlaysTheReadyAd() {
        Scripts.start();
        Scripts.clear();
        AppLovinMaxSDK.ShowRewardVideo();
        Scripts.idle();
        // Order of scripts: platform and unit id, then show, value, success and end.
        assertEquals(List.of("window.ADSDK.set_id_ad_platform(\"AppLovin\")",
                "window.ADSDK.set_id_ad_space(\"cba0071602db6d5e\")", "window.ADSDK.adIsShow(\"1\")",
                "window.ADSDK.adValue('2500.0')", "window.ADSDK.onShowSuccess()", "window.ADSDK.adIsShowEnd(\"1\")"),
                Scripts.all());
    }

    @Test
    public void theSecondUnitsShowAndTheEmptyInterstitialUnitFails() {
        Scripts.start();
        Scripts.clear();
        AppLovinMaxSDK.ShowRewardVideo2();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.adIsShow(\"1\")", "window.ADSDK.adValue('2500.0')",
                "window.ADSDK.onShowSuccess()", "window.ADSDK.adIsShowEnd(\"1\")"), Scripts.all());
        Scripts.clear();
        // The second interstitial unit is rejected as an invalid id, giving -5603.
        AppLovinMaxSDK.ShowInterstitialAdVideo2();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.onLoadFail(\"MaxError{code=-5603, message=Invalid ad unit id}\")"),
                Scripts.all());
    }

    @Test
    public void showInterstitialAdVideoPlaysAnswersClicksReloadsAndAnswersDisplayFailures() {
        AppActivity activity = Scripts.start();
        Scripts.clear();
        AppLovinMaxSDK.ShowInterstitialAdVideo();
        view(activity, View.class).performClick();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.adIsClick('2')", "window.ADSDK.adValue('2500.0')",
                "window.ADSDK.onShowInterstitialAdSuccess()", "window.ADSDK.adIsShowEnd()"), Scripts.all());
        assertEquals(1, logs("AppLovinMaxSDK", "createInterstitialAd onAdLoaded: "));
        // Setting ALWAYS_FINISH_ACTIVITIES to 1 makes the next interstitial display fail with
        // -5602.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        Scripts.clear();
        AppLovinMaxSDK.ShowInterstitialAdVideo();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.onShowFail(\"-5602\")"), Scripts.all());
    }

    @Test
    public void bannerLoadsAtTheBottomAnswersClicksAndHideBannerDestroysIt() {
        AppActivity activity = Scripts.start();
        Scripts.clear();
        AppLovinMaxSDK.LoadBanner();
        Scripts.idle();
        MaxAdView banner = view(activity, MaxAdView.class);
        // The banner is added at the bottom, and HideBanner removes it from its parent.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.bannerClick()"), Scripts.all());
        AppLovinMaxSDK.HideBanner();
        Scripts.idle();
        assertNull(banner.getParent());
    }

    @Test
    public void failedRewardedLoadsRetryAfter30And120SecondsThenStop() {
        // Offline, the show's load fails once, and retries fail after 30 s and then after 120 s.
        // An hour later there is still no third retry, so three failures in all. A later show
        // answers onNotAvailable and starts a fresh load.
        Scripts.start();
        offline();
        AppLovinMaxSDK.ShowRewardVideo();
        Scripts.idle();
        assertEquals(1, count(NO_NETWORK));
        assertRetries(30, 120);
        idle(3600);
        assertEquals(3, count(NO_NETWORK));
        Scripts.clear();
        AppLovinMaxSDK.ShowRewardVideo();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.onNotAvailable()", NO_NETWORK), Scripts.all());
    }

    @Test
    public void failedInterstitialLoadsRetryAfterDoublingDelaysUpTo64Seconds() {
        Scripts.start();
        offline();
        AppLovinMaxSDK.ShowInterstitialAdVideo();
        Scripts.idle();
        // Interstitial retries double from 2 s and stay at 64 s once they reach it.
        assertRetries(2, 4, 8, 16, 32, 64, 64);
    }
}
