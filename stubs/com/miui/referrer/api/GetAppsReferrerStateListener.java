// Stand-in for the listener type of Xiaomi's optional GetApps referrer library, which the real
// AppsFlyer SDK names. On a device AppsFlyer runs without that library; on
// the JVM, AppsFlyerLib.init fails with NoClassDefFoundError unless the type can be loaded. Xiaomi's
// client stays absent, so AppsFlyer still finds no GetApps referrer, and nothing calls the listener.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
