/*
 * Collects device-environment checks (root binaries, test-keys build tags, developer settings, VPN
 * and proxy networks, hooking frameworks) as static boolean probes, and isRisk combines several of
 * them, stopping at the first positive. Probes that take no Context use the activity stored by
 * init. So init must run before isRisk, isDeveloperModeEnabled, isProxy or
 * isCvdiaSubstrateInstalled, or those calls dereference a null activity. Each probe reads files,
 * system settings, package data or a spawned process fresh on every call. Nothing is cached apart
 * from that activity and the singleton.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootChecker {

    private static final String TAG = "RootChecker";

    /**
     * Created by getInstance on its first call and returned unchanged afterwards.
     */
    private static RootChecker mInstace = null;

    private static AppActivity mainActive = null;
    /**
     * Although this is an instance method, it writes the static field, so every caller of the
     * static probes shares the last activity passed here.
     */
    public void init(AppActivity mainActive_) {
        Log.d(TAG, " init");
        mainActive = mainActive_;
    }

    public static RootChecker getInstance() {
        if (mInstace == null) {
            mInstace = new RootChecker();
        }
        return mInstace;
    }


    private static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        Log.d(TAG, "=====checkRootMethod1: " + (buildTags != null && buildTags.contains("test-keys")));
        // A null tag string counts as not rooted; otherwise any occurrence of the substring is
        // enough.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        // Stops at the first path that exists, so later entries are not probed.
        for (String path : paths) {
            if (new File(path).exists()) {
                Log.d(TAG, "=====checkRootMethod2=====: true");
                return true;
            }
        }
        Log.d(TAG, "=====checkRootMethod2=====: false");
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            // Runs which with su as its argument, and any first line of output counts as root. If
            // the which binary is absent, exec throws, the catch prints the trace and the method
            // falls through to false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            Log.d(TAG, "=====checkRootMethod3=====: " + (line != null));
            return line != null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed on every exit path, including the early return inside the
            // try block.
            if (process != null) {
                process.destroy();
            }
        }
        Log.d(TAG, "=====checkRootMethod3=====: false");
        return false;
    }

    public static boolean isDeviceRooted() {
        // The three checks run once for this log line and again for the return value,
        // short-circuiting each time, so a positive from method 1 skips the file scan and the su
        // process.
        Log.d(TAG, "是否root=====isDeviceRooted: ====" + (checkRootMethod1() || checkRootMethod2() || checkRootMethod3()));
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean isShowTouchesEnabled(Context context) {
        // A missing setting defaults to 0 and reads as disabled; only exactly 1 counts as enabled.
        return Settings.System.getInt(context.getContentResolver(), "show_touches", 0) == 1;
    }

    private static boolean isUsbDebuggingEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static boolean isDeveloperModeEnabled() {
        Log.d(TAG, "是否开启开发者模式=====isDeveloperModeEnabled: " + (isUsbDebuggingEnabled(mainActive) || isShowTouchesEnabled(mainActive)));
        // USB debugging is checked first, and show-touches is read only when it is off.
        return isUsbDebuggingEnabled(mainActive) || isShowTouchesEnabled(mainActive);
    }

    /**
     * Returns true while any network of the device is a VPN; always false below Lollipop.
     */
    public static boolean isVPNCaptureEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns on the first network whose capabilities report the VPN transport; a network
            // with null capabilities is skipped.
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isProxy() {
        return isProxyCaptureEnabled(mainActive);
    }

    public static boolean isProxyCaptureEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean proxyCaptureEnabled = false;

        // getDefaultProxy is only called from API 23 up; on older devices, or without a
        // ConnectivityManager, the result stays false.
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ProxyInfo defaultProxy = cm.getDefaultProxy();
            // 检测有无设置代理
            if (defaultProxy != null && defaultProxy.getHost() != null) {
                proxyCaptureEnabled = true;
            }
        }
        return proxyCaptureEnabled;
    }

    public static boolean isRisk() {
        Log.d(TAG, "==========开启检测是否为风险用户=========");
        // The checks run in this order and the first positive returns, so later ones run only when
        // all earlier ones are false. The VPN, proxy and Magisk probes take no part in this
        // decision.
        if (isDeviceRooted()) {
            return true;
        }

        if (isDeveloperModeEnabled()) {
            return true;
        }

        if (isSuperuserApkInstalled()) {
            return true;
        }

        if (isBusyBoxInstalled()) {
            return true;
        }

        if (isXposedInstalled()) {
            return true;
        }

        if (isCvdiaSubstrateInstalled()) {
            return true;
        }

        Log.d(TAG, "==========不是风险用户=========");
        return false;
    }

    private static boolean isFileExists(String file_path) {
        return new File(file_path).exists();
    }

    /***************************
     * 检测是否存在Magisk Manager
     ***************************/
    public static boolean isMagiskInstalled() {
        return isFileExists("/sbin/magisk") || isFileExists("/sbin/magisk.img");
    }

    // 只检测了常见安装位置
    public static boolean isMagiskRooted() {
        // Shares /sbin/magisk with isMagiskInstalled, so a device flagged there is flagged here
        // too.
        String[] paths = {"/system/bin/magisk", "/system/xbin/magisk", "/sbin/magisk"};
        for (String path : paths) {
            if (isFileExists(path)) {
                return true;
            }
        }
        return false;
    }

    /*************************
     * 检测是否存在BusyBox
     *************************/
    public static boolean isBusyBoxInstalled() {
        Log.d(TAG, "是否存在BusyBox=====isBusyBoxInstalled===== " + (isFileExists("/system/xbin/busybox") || isFileExists("/system/bin/busybox")));
        // The same two-path expression is evaluated once for the log and again for the result.
        return isFileExists("/system/xbin/busybox") || isFileExists("/system/bin/busybox");
    }

    public static boolean isBusyBoxBinaryInstalled() {
        Process process = null;
        try {
            // Runs busybox with no arguments and checks only the first output line,
            // case-insensitively, for the word; if the command cannot be started, exec throws and
            // the method returns false.
            process = Runtime.getRuntime().exec("busybox");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufferedReader.readLine();
            if (line != null && line.toLowerCase().contains("busybox")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /*************************
     * 检测是否存在Xposed
     *************************/
    public static boolean isXposedInstalled() {
        Log.d(TAG, "是否存在Xposed=====isXposedInstalled=====" + (isXposedBridgeInstalled() || isXposedModulesInstalled()));
        return isXposedBridgeInstalled() || isXposedModulesInstalled();
    }

    private static boolean isXposedBridgeInstalled() {
        return isFileExists("/system/bin/app_process32_xposed") || isFileExists(
                "/system/bin/app_process64_xposed");
    }

    private static boolean isXposedModulesInstalled() {
        String[] paths = {
                "conf/modules.list",
                "conf/enabled_modules.list",
                "conf/disabled_modules.list",
                "lib/libxposed_art.so",
                "lib/libxposed_dalvik.so",
                "lib64/libxposed_art.so",
                "lib64/libxposed_dalvik.so"

        };

        for (String path : paths) {
            // Each relative entry is appended to the fixed data-directory prefix, and the first
            // one that exists returns true.
            if (isFileExists("/data/data/YOUR_APP_PACKAGE_NAME/" + path)) {
                return true;
            }
        }
        return false;
    }

    /*************************
     * 检测是否存在Cydia Substrate
     *************************/
    public static boolean isCvdiaSubstrateInstalled() {
        try {
            // A NameNotFoundException means the package is not installed and yields false;
            // mainActive must already be set by init.
            PackageInfo pi = mainActive.getPackageManager().getPackageInfo("com.saurik.substrate",
                    PackageManager.GET_ACTIVITIES);
            Log.d(TAG, "====isCvdiaSubstrateInstalled=====" + (pi != null));
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "检测是否存在Cvdia Substrate====isCvdiaSubstrateInstalled=====false");
            return false;
        }
    }

    /**************************
     * 检测是否存在“SuperUser.apk”
     ****************************/
    public static boolean isSuperuserApkInstalled() {
        // This path is also the first entry in checkRootMethod2, so when the file exists isRisk
        // has already returned true through isDeviceRooted before reaching this check.
        File file = new File("/system/app/Superuser.apk");
        Log.d(TAG, "是否存在superuser.apk=====isSuperuserApkInstalled===== " + file.exists());
        return file.exists();
    }
}
