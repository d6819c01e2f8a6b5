/*
 * Tests that InstallReferrer hands the install referrer to the script only when the Play Store
 * package is installed, taking the value from the install.referrer system property.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @After
    public void clearReferrer() {
        // System properties are process-wide, so this one is cleared to keep it out of later
        // tests.
        System.clearProperty("install.referrer");
    }

    private static List<String> answers() {
        return Scripts.all().stream().filter(s -> s.contains("setInstallReferrer")).toList();
    }

    @Test
    public void referrerReachesTheScriptOnlyWithThePlayStore() {
        AppActivity activity = Scripts.start();
        System.setProperty("install.referrer", "utm_source=it's");
        InstallReferrer.initReferrerClient();
        Scripts.idle();
        // Without the Play Store package the connection answers SERVICE_UNAVAILABLE, so no script
        // runs and getReferrer stays empty.
        assertEquals(List.of(), answers());
        assertEquals("", InstallReferrer.getReferrer());
        assertTrue(ShadowLog.getLogsForTag("InstallReferrer").stream()
                .anyMatch(l -> l.msg.equals("InstallReferrerResponse.SERVICE_UNAVAILABLE")));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        InstallReferrer.initReferrerClient();
        Scripts.idle();
        // The apostrophe is backslash-escaped because the referrer goes into a single-quoted
        // script string.
        assertEquals(List.of("window.TempmpSDK.setInstallReferrer('utm_source=it\\'s')"), answers());
        assertEquals("utm_source=it's", InstallReferrer.getReferrer());
    }
}
