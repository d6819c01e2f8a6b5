/*
 * Tests IronSourceSDK and IronSourceOfferwallSDK: their ad, offerwall and banner calls and the
 * scripts they send back through window.ADSDK and window.TapjoySDK. Most tests start the activity,
 * initialise with a user id, run the main looper and clear the log. That way only the scripts of
 * the call under test are compared, in order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class IronSourceSDKTest {
    /**
     * Clearing after the init's idle drops the scripts from start and init, which the exact list
     * comparisons would otherwise include.
     */
    private static void initialised() {
        Scripts.start();
        IronSourceSDK.sdkInit("u1");
        Scripts.idle();
        Scripts.clear();
    }

    @Test
    public void sdkInitLoadsAVideoWhoseRewardAnswersTheImpressionRevenue() {
        initialised();
        IronSourceSDK.ShowRewardVideo();
        Scripts.idle();
        // A shown reward video reports its revenue first, then success.
        assertEquals(List.of("window.ADSDK.adValue('1000.0')", "window.ADSDK.onShowSuccess()"), Scripts.all());
    }

    @Test
    public void showInterstitialAdVideoAnswersTheRevenue() {
        initialised();
        IronSourceSDK.ShowInterstitialAdVideo();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.adValue('1000.0')"), Scripts.all());
    }

    @Test
    public void withoutNetworkTheShowFailsAndNoNextVideoIsAvailable() {
        initialised();
        // Removing the active network after init makes the loaded video fail to show. The second
        // show then answers onNotAvailable rather than failing again.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IronSourceSDK.ShowRewardVideo();
        Scripts.idle();
        IronSourceSDK.ShowRewardVideo();
        Scripts.idle();
        assertEquals(List.of("window.ADSDK.onShowFail()", "window.ADSDK.onNotAvailable()"), Scripts.all());
    }

    @Test
    public void offerwallsAnnounceThemselvesAndAnswerTheirClose() {
        List<String> answers = List.of("window.ADSDK.setIronsourceOfferwallInit()",
                "window.TapjoySDK.showReward_IronSource(0)");
        // Here the clear comes before sdkInit, because the offerwall's init announcement is one of
        // the expected answers.
        Scripts.start();
        Scripts.clear();
        IronSourceSDK.sdkInit("u1");
        Scripts.idle();
        IronSourceSDK.ShowOfferwall();
        Scripts.idle();
        assertEquals(answers, Scripts.all());
        Scripts.clear();
        // The standalone offerwall class must give the same two answers, and its close is checked
        // under its own log tag.
        IronSourceOfferwallSDK.sdkInit("u1");
        Scripts.idle();
        IronSourceOfferwallSDK.ShowOfferwall();
        Scripts.idle();
        assertEquals(answers, Scripts.all());
        assertTrue(ShadowLog.getLogsForTag("IronSourceOfferwallSDK").stream()
                .anyMatch(log -> log.msg.equals("onOfferwallClosed")));
    }

    @Test
    public void loadBannerShowsABannerAtTheBottom() {
        AppActivity activity = Scripts.start();
        IronSourceSDK.sdkInit("u1");
        IronSourceSDK.LoadBanner();
        Scripts.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = null;
        // The banner is picked out by its type among the content view's children.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof IronSourceBannerLayout) banner = content.getChildAt(i);
        }
        // It is placed at the bottom and holds exactly one child view.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, ((ViewGroup) banner).getChildCount());
    }

    @Test
    public void pauseAndResumeReachIronSource() {
        AppActivity activity = Scripts.start();
        // Setup has already resumed the activity, so pausing it adds the second log line. Each
        // line carries the activity's toString, which shows the same activity was passed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        List<String> calls = ShadowLog.getLogsForTag("IronSource").stream().map(log -> log.msg)
                .collect(Collectors.toList());
        assertTrue(calls.containsAll(List.of("onResume " + activity, "onPause " + activity)));
    }
}
