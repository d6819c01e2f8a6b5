/*
 * Holds device and app identity in static fields. OS version, model and manufacturer are read once
 * from android.os.Build when the class loads. Session, install and user IDs, the storage path, and
 * the logging and test flags are set by callers through setters and read back through getters. No
 * setter checks its input, so readers see whatever value was last set.
 */
package device;

import android.os.Build;

import app.adid.logging.DebugLog;

import java.util.regex.Pattern;

public class DeviceInfo {

    private static String platform = "";

    private static String appName = "";

    private static boolean loggingEnabled;

    private static boolean testMode;

    /**
     * Assigned once in the static initializer below, so all three stay fixed for the life of the
     * class.
     */
    private static final String osVersion;

    private static final String deviceModel;

    private static final String manufacturer;

    private static String userId = "";

    private static String sessionId = "";

    private static String storagePath = "";

    private static String installId = "";

    static {
        osVersion = sanitizeVersion(Build.VERSION.RELEASE);
        // Keeps only the first 32 characters of a longer model name, so a 40-character model loses
        // its last 8.
        deviceModel = truncate(Build.MODEL);
        manufacturer = Build.MANUFACTURER;
    }

    private static String truncate(String s) {
        return (s.length() > 32) ? s.substring(0, 32) : s;
    }

    // Keeps the leading run of digits and dots; falls back to "0.0.0" if that is not a valid version.
    private static String sanitizeVersion(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // Cuts at the first character that is neither a digit nor a dot, so "12.1-beta"
            // becomes "12.1".
            if (!Character.isDigit(c) && (c != '.')) {
                s = s.substring(0, i);
                break;
            }
            i += 1;
        }
        // Allows up to three dot-separated groups of at most five digits each. For example,
        // "123456" fails and becomes "0.0.0", while an empty string left by a leading letter still
        // matches and stays empty.
        if (!Pattern.matches("^(\\d){0,5}(\\.(\\d){0,5}){0,2}$", s)) return "0.0.0";
        return s;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getInstallId() {
        return installId;
    }

    public static String getManufacturer() {
        return manufacturer;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getPlatform() {
        // An empty platform string returns the built-in default instead.
        if (platform.length() == 0) {
            return "android 3.4.2";
        }
        return platform;
    }

    public static String getStoragePath() {
        return storagePath;
    }

    public static void setSessionId(String sessionId) {
        DeviceInfo.sessionId = sessionId;
    }

    public static void setInstallId(String installId) {
        DeviceInfo.installId = installId;
    }

    public static void setUserId(String userId) {
        DeviceInfo.userId = userId;
    }

    public static void setLoggingEnabled(boolean logEnabled) {
        loggingEnabled = logEnabled;
    }

    public static void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    public static void setStoragePath(String path) {
        // The path is logged before it is stored.
        DebugLog.log("Writable path set to: " + path);
        storagePath = path;
    }
}
