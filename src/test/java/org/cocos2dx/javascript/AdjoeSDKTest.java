/*
 * Tests AdjoeSDK's offerwall bridge. A successful init answers the script side, ShowOfferwall
 * starts the wall's activity, and coming back to the game pays out earnings. A failed init answers
 * with its error, leaves ShowOfferwall with nothing to start, and is retried on resume.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjoeSDKTest {
    private static void resume(Activity activity) {
        // Pauses and resumes the activity through Instrumentation so its resume work runs, then
        // lets posted work finish.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        Scripts.idle();
    }

    @Test
    public void offerwallEarningsArePaidOutWhenThePlayerComesBack() throws Exception {
        AppActivity activity = Scripts.start();
        Scripts.clear();
        AdjoeSDK.sdkInit("u1");
        Scripts.idle();
        AdjoeSDK.ShowOfferwall();
        // The wall's activity class is read from the started intent and built with that intent, as
        // Android would start it.
        Intent offerwall = shadowOf(activity).getNextStartedActivity();
        ActivityController<? extends Activity> wall = Robolectric.buildActivity(
                Class.forName(offerwall.getComponent().getClassName()).asSubclass(Activity.class), offerwall).setup();
        // The test clicks button1 on the wall and closes the wall before the game resumes.
        wall.get().findViewById(android.R.id.button1).performClick();
        wall.pause().stop().destroy();
        resume(activity);
        // After resume the scripts show init, then jifenqingSuc, then showReward with 0 and then
        // 10. The log line records 10 rewarded, 0 available and 10 already spent.
        assertEquals(List.of("window.ADSDK.setAdjoeOfferwallInit()", "window.ADSDK.jifenqingSuc()",
                "window.TapjoySDK.showReward(0)", "window.TapjoySDK.showReward(10)"), Scripts.all());
        assertTrue(ShadowLog.getLogsForTag("AdjoeSDK").stream()
                .anyMatch(log -> log.msg.equals("reward 10 availableForPayout 0 alreadySpentCoins 10")));
    }

    @Test
    public void aFailedInitAnswersTheErrorLeavesCallsUnansweredAndIsRetriedOnResume() {
        // The network is cleared before start, so init fails with Adjoe's no-network exception,
        // and its text reaches the script side.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppActivity activity = Scripts.start();
        Scripts.clear();
        AdjoeSDK.sdkInit("u1");
        Scripts.idle();
        AdjoeSDK.ShowOfferwall();
        // Without init, ShowOfferwall starts no activity and adds no script.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Restoring the network and resuming retries init, which now answers success.
        shadowOf(cm).setActiveNetworkInfo(network);
        resume(activity);
        assertEquals(List.of("window.ADSDK.AdjoelInitFail(\"io.adjoe.sdk.AdjoeException: no connected network\")",
                "window.ADSDK.setAdjoeOfferwallInit()"), Scripts.all());
    }
}
