/*
 * Tests TapjoySDK's offerwall placement and balance calls. With a connection, the placement opens
 * a dialog whose earnings reach the script; without one, only log lines result.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapjoySDKTest {
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void placementShowsTheOfferwallWhoseEarningsAnswerShowReward() {
        Scripts.start();
        TapjoySDK.cocosInit("u1");
        Scripts.idle();
        // Clearing here leaves just the placement's scripts for the exact comparison.
        Scripts.clear();
        TapjoySDK.Placement();
        Scripts.idle();
        Dialog content = ShadowDialog.getLatestDialog();
        // Pressing the dialog's positive button and then dismissing it yields a balance of 10,
        // which comes back as showReward(10).
        content.findViewById(android.R.id.button1).performClick();
        content.dismiss();
        Scripts.idle();
        assertEquals(List.of("window.TapjoySDK.showReward(10)"), Scripts.all());
        assertTrue(logged("TapjoySDK", "getCurrencyBalance returned coins:10"));
    }

    @Test
    public void withoutConnectionPlacementOnlyLogsAndTheBalanceFails() {
        // The network is removed before the activity starts, so the SDK never finishes connecting.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Scripts.start();
        TapjoySDK.cocosInit("u1");
        Scripts.idle();
        TapjoySDK.Placement();
        TapjoySDK.getBalance();
        Scripts.idle();
        // No dialog appears, and both the TapjoySDK and Tapjoy tags log the not-connected state.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logged("TapjoySDK", "Tapjoy SDK must finish connecting before requesting content."));
        assertTrue(logged("Tapjoy", "getCurrencyBalance error: not connected"));
    }
}
