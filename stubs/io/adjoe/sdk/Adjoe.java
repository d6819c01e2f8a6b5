// Stand-in for the Adjoe SDK (a playtime offerwall paying coins), whose service can't be reached here.
// init answers on the main looper: it succeeds when the device has a connected network and the SDK hash
// is not empty. The offerwall is AdjoeActivity (getOfferwallIntent). The coins the run earns there are
// the stand-in's own, kept in the app's preferences from 0: doPayout pays out the available coins (an
// error when there are none or no network) and requestRewards answers the totals. Before a successful
// init those three calls throw.
package io.adjoe.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjoe {
    static final String OFFERWALL = "OFFERWALL";
    static final int UNKNOWN = 0;
    static final int NOT_ENOUGH_COINS = 1;
    static AdjoeOfferwallListener offerwallListener;
    private static boolean initialized;

    public static void setOfferwallListener(AdjoeOfferwallListener listener) {
        offerwallListener = listener;
    }

    public static boolean isAdjoeProcess() {
        return Application.getProcessName().endsWith(":adjoe");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context, String sdkHash, Options options, AdjoeInitialisationListener listener) {
        Context app = context.getApplicationContext();
        Log.d("Adjoe", "init user " + options.userId + ", " + options.params);
        post(() -> {
            AdjoeException error = sdkHash == null || sdkHash.isEmpty() ? new AdjoeException("no SDK hash")
                    : online(app) ? null : new AdjoeException("no connected network");
            initialized = error == null;
            if (error == null) listener.onInitialisationFinished();
            else listener.onInitialisationError(error);
        });
    }

    public static Intent getOfferwallIntent(Context context) throws AdjoeException {
        checkInitialized();
        return new Intent(context, AdjoeActivity.class);
    }

    public static void doPayout(Context context, AdjoePayoutListener listener) throws AdjoeNotInitializedException {
        checkInitialized();
        Context app = context.getApplicationContext();
        post(() -> {
            SharedPreferences prefs = prefs(app);
            int coins = prefs.getInt("available", 0);
            if (!online(app) || coins <= 0) {
                listener.onPayoutError(new AdjoePayoutError(online(app) ? NOT_ENOUGH_COINS : UNKNOWN));
                return;
            }
            prefs.edit().putInt("available", 0).putInt("spent", prefs.getInt("spent", 0) + coins).apply();
            listener.onPayoutExecuted(coins);
        });
    }

    public static void requestRewards(Context context, AdjoeRewardListener listener) throws AdjoeNotInitializedException {
        checkInitialized();
        Context app = context.getApplicationContext();
        post(() -> {
            if (!online(app)) {
                listener.onUserReceivesRewardError(new AdjoeRewardResponseError(new AdjoeException("no connected network")));
                return;
            }
            SharedPreferences prefs = prefs(app);
            listener.onUserReceivesReward(new AdjoeRewardResponse(prefs.getInt("earned", 0),
                    prefs.getInt("available", 0), prefs.getInt("spent", 0)));
        });
    }

    static void earn(Context context, int coins) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt("earned", prefs.getInt("earned", 0) + coins)
                .putInt("available", prefs.getInt("available", 0) + coins).apply();
    }

    private static void checkInitialized() throws AdjoeNotInitializedException {
        if (!initialized) throw new AdjoeNotInitializedException("Adjoe is not initialized");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adjoe", Context.MODE_PRIVATE);
    }

    private static boolean online(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static class Options {
        String userId;
        AdjoeParams params;

        public Options setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Options setParams(AdjoeParams params) {
            this.params = params;
            return this;
        }
    }
}
