// Stand-in for TopOn's (AnyThink) SDK entry, whose ad service can't be reached here. It keeps the app id,
// key and context from init; an ad of a placement loads when all three and the placement id are given
// and the device has a connected network, else its load fails with an AdError.
package com.anythink.core.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class ATSDK {
    private static Context context;
    private static String appId = "";
    private static String appKey = "";

    /**
     * Fixed text here; TopOn returns its SDK version.
     */
    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        post(() -> callback.deviceInfo("{\"AndroidID\":\"" + androidId + "\"}"));
    }

    public static void init(Context c, String id, String key) {
        context = c.getApplicationContext();
        appId = id == null ? "" : id;
        appKey = key == null ? "" : key;
    }

    /** The stand-in's own: why an ad of the placement can't load or play now, or null when it can. */
    public static AdError unavailable(String placementId) {
        if (context == null || appId.isEmpty() || appKey.isEmpty() || placementId == null || placementId.isEmpty()) {
            return new AdError("3001", "SDK not initialised or placement \"" + placementId + "\" not set");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected() ? null
                : new AdError("2001", "No connected network for placement \"" + placementId + "\"");
    }

    /** The stand-in's own: answers on the main looper. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
