/*
 * Tests RootChecker's checks against Robolectric's device state: build tags, secure and system
 * settings, installed packages, proxy and VPN transport. One test sets a clean state and expects
 * every check to be false, then adds a proxy and a VPN. The other turns one risk on at a time.
 * Through the log lines isRisk writes, it verifies which checks run and that isRisk stops at the
 * first true one.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {
    /**
     * The order matches the list of twelve false values below; isVPNCaptureEnabled is the only
     * check that needs the activity.
     */
    private static List<Boolean> checks(AppActivity a) {
        return List.of(RootChecker.isRisk(), RootChecker.isDeviceRooted(), RootChecker.isDeveloperModeEnabled(),
                RootChecker.isProxy(), RootChecker.isMagiskInstalled(), RootChecker.isMagiskRooted(),
                RootChecker.isBusyBoxInstalled(), RootChecker.isBusyBoxBinaryInstalled(), RootChecker.isXposedInstalled(),
                RootChecker.isCvdiaSubstrateInstalled(), RootChecker.isSuperuserApkInstalled(), RootChecker.isVPNCaptureEnabled(a));
    }

    /** The checks whose log lines isRisk wrote, in order. */
    private static List<String> reached() {
        // Each log line containing "====is" is reduced to the check name after that marker, so
        // "...====isBusyBoxInstalled ..." gives isBusyBoxInstalled.
        return ShadowLog.getLogsForTag("RootChecker").stream().map(l -> l.msg)
                .filter(m -> m.contains("====is")).map(m -> m.replaceAll(".*====(is\\w+).*", "$1")).toList();
    }

    @Test
    public void checksReadTheDeviceState() {
        AppActivity activity = Scripts.start();
        // release-keys is set because, as the next test shows, test-keys alone makes isRisk true.
        ShadowBuild.setTags("release-keys");
        assertEquals(List.of(false, false, false, false, false, false, false, false, false, false, false, false), checks(activity));

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A direct proxy on the default network and a VPN transport on the active network each
        // turn their check true.
        shadowOf(cm).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("proxy.local", 8080));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(),
                shadowOf(ShadowNetworkCapabilities.newInstance()).addTransportType(NetworkCapabilities.TRANSPORT_VPN));
        assertTrue(RootChecker.isProxy());
        assertTrue(RootChecker.isVPNCaptureEnabled(activity));
    }

    @Test
    public void eachRiskStateTurnsIsRiskTrue() {
        AppActivity activity = Scripts.start();
        ContentResolver resolver = activity.getContentResolver();
        ShadowBuild.setTags("test-keys");
        assertTrue(RootChecker.isRisk());
        ShadowBuild.setTags("release-keys");
        // Turning adb_enabled on in secure settings counts as risk, and so does show_touches in
        // system settings. Each is reset before the next case.
        Settings.Secure.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        assertTrue(RootChecker.isRisk());
        Settings.Secure.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
        Settings.System.putInt(resolver, "show_touches", 1);
        assertTrue(RootChecker.isRisk());
        Settings.System.putInt(resolver, "show_touches", 0);
        PackageInfo substrate = new PackageInfo();
        substrate.packageName = "com.saurik.substrate";
        shadowOf(activity.getPackageManager()).installPackage(substrate);
        // The log is cleared so reached sees only this call. With just the substrate package
        // present, isRisk runs six checks in the listed order, and the last one finds it.
        ShadowLog.clear();
        assertTrue(RootChecker.isRisk());
        assertEquals(List.of("isDeviceRooted", "isDeveloperModeEnabled", "isSuperuserApkInstalled", "isBusyBoxInstalled",
                "isXposedInstalled", "isCvdiaSubstrateInstalled"), reached());

        ShadowLog.clear();
        // With ADB also on, isRisk stops after the developer-mode check, so the checks after the
        // first true one never run.
        Settings.Secure.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        assertTrue(RootChecker.isRisk());
        assertEquals(List.of("isDeviceRooted", "isDeveloperModeEnabled"), reached());
    }
}
