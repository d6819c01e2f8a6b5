// Stand-in for the Google Mobile Ads SDK's ad serving, shared by its ad classes. Ads come from
// Google's ad servers, so a load succeeds only while the device has a connected network and the
// unit id is not empty; every answer comes on the main looper. A full-screen ad covers the activity
// and plays its events in the documented order (showed, impression and paid event, reward,
// dismissed); a tap on it is a click, and its close button, tapped before the ad has played,
// closes it without the reward. It fails to show a second time, or while the app is not in the
// foreground. Each impression pays one plain figure.
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public final class Ads {
    private static final String DOMAIN = "com.google.android.gms.ads";
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    static final int ERROR_CODE_NETWORK_ERROR = 2;
    static final int ERROR_CODE_AD_REUSED = 1;
    static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;
    static final int PRECISION_ESTIMATED = 1;

    private Ads() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Every impression pays 2500 micros, 0.0025 USD; the real value varies by impression and
     * currency.
     */
    public static AdValue impressionValue() {
        return new AdValue(PRECISION_ESTIMATED, "USD", 2500);
    }

    public static LoadAdError invalidRequest(String message) {
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, message, DOMAIN);
    }

    /** Why a load made now fails, or null when it succeeds. */
    public static LoadAdError loadError(Context context, String adUnitId) {
        // Never fails with no fill, code 3, which the real servers can answer.
        if (adUnitId == null || adUnitId.isEmpty()) return invalidRequest("The ad unit id is empty");
        ConnectivityManager manager = context.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new LoadAdError(ERROR_CODE_NETWORK_ERROR, "No network connection", DOMAIN);
        }
        return null;
    }

    /**
     * Shows a full-screen ad, or fails; reward, if not null, runs when the ad has played. Answers
     * whether the ad is shown (a failed show leaves it unused).
     */
    public static boolean show(Activity activity, boolean shownBefore, FullScreenContentCallback callback,
                            OnPaidEventListener paidListener, Runnable reward) {
        FullScreenContentCallback events = callback != null ? callback : new FullScreenContentCallback() {
        };
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        AdError error = null;
        if (shownBefore) {
            error = new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown", DOMAIN);
        } else if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            error = new AdError(ERROR_CODE_APP_NOT_FOREGROUND, "The app is not in the foreground", DOMAIN);
        }
        if (error != null) {
            AdError failure = error;
            post(() -> events.onAdFailedToShowFullScreenContent(failure));
            return false;
        }
        FrameLayout screen = new FrameLayout(activity);
        screen.setOnClickListener(v -> events.onAdClicked());
        View close = new View(activity);
        close.setOnClickListener(v -> {
            if (screen.getParent() != null) ((ViewGroup) screen.getParent()).removeView(screen);
        });
        screen.addView(close, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        post(events::onAdShowedFullScreenContent);
        post(() -> {
            events.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(impressionValue());
        });
        if (reward != null) post(() -> {
            if (screen.getParent() != null) reward.run();
        });
        // Dismissed looper turns after showing, with no user action; the real ad stays until
        // closed.
        post(() -> {
            if (screen.getParent() != null) ((ViewGroup) screen.getParent()).removeView(screen);
            events.onAdDismissedFullScreenContent();
        });
        return true;
    }
}
