// Stand-in for the Tapjoy SDK (offerwall placements and virtual currency), whose service can't be
// reached here. connect succeeds on the main looper when the device has a connected network and the SDK
// key is not empty. A placement's content (see TJPlacement) holds one offer that earns OFFER_VALUE of
// the currency. The balance is the stand-in's own, kept in the app's preferences from 0: a balance
// request answers it and reports to the earned-currency listener what was earned since the last report.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String CURRENCY = "coins";
    static final int OFFER_VALUE = 10;
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static Context context;
    static Activity activity;
    private static boolean connected;
    private static boolean logging;
    private static TJEarnedCurrencyListener earnedListener;

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedListener = listener;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void connect(Context c, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        context = c.getApplicationContext();
        logging = "true".equals(String.valueOf(flags.get("TJC_OPTION_ENABLE_LOGGING")));
        Object userId = flags.get("TJC_OPTION_USER_ID");
        post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty() && online();
            log("connect, user " + userId + ": " + (connected ? "connected" : "failed"));
            if (connected) listener.onConnectSuccess();
            else listener.onConnectFailure();
        });
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        post(() -> {
            String error = unavailable();
            if (error != null) {
                listener.onGetCurrencyBalanceResponseFailure(error);
                return;
            }
            SharedPreferences prefs = prefs();
            int unreported = prefs.getInt("unreported", 0);
            listener.onGetCurrencyBalanceResponse(CURRENCY, prefs.getInt("balance", 0));
            if (unreported > 0 && earnedListener != null) {
                prefs.edit().putInt("unreported", 0).apply();
                earnedListener.onEarnedCurrency(CURRENCY, unreported);
            }
        });
    }

    static void earn(int amount) {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt("balance", prefs.getInt("balance", 0) + amount)
                .putInt("unreported", prefs.getInt("unreported", 0) + amount).apply();
        log("earned " + amount + " " + CURRENCY);
    }

    /** Why the service can't be asked now, or null when it can. */
    static String unavailable() {
        if (!connected) return "not connected";
        return online() ? null : "no connected network";
    }

    static void log(String message) {
        if (logging) Log.d("Tapjoy", message + " (privacy: " + privacyPolicy + ")");
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("tapjoy", Context.MODE_PRIVATE);
    }

    private static boolean online() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
