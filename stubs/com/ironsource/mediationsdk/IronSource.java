// Stand-in for IronSource's mediation SDK (rewarded video, interstitial, offerwall, banner), whose ad
// service can't be reached here. Init completes on the main looper when the app key is not empty; a
// load succeeds when init has completed and the device has a connected network, else fails; a show
// uses up the ready ad and plays the documented callbacks (failing without a network); the offerwall
// opens and closes; every impression earns one plain revenue figure.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static final String TAG = "IronSource";
    /**
     * Every impression reports this same fixed revenue, whatever the ad unit.
     */
    private static final double REVENUE = 0.001;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static Activity activity;
    private static String appKey = "";
    private static String userId;
    private static boolean initialized;
    private static boolean videoReady;
    private static boolean interstitialReady;
    private static RewardedVideoListener videoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;

    public static void init(Activity activity, String appKey, InitializationListener listener) {
        start(activity, appKey, listener, true);
    }

    /** With no ad unit named, every unit starts, the offerwall among them. */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        // Here only whether the list is empty matters: loads of a unit left out still succeed. The
        // real SDK starts only the named units.
        start(activity, appKey, null, adUnits.length == 0);
    }

    private static void start(Activity a, String key, InitializationListener listener, boolean offerwall) {
        activity = a;
        appKey = key == null ? "" : key;
        post(() -> {
            if (appKey.isEmpty()) {
                Log.e(TAG, "init failed: empty app key");
                return;
            }
            initialized = true;
            if (listener != null) listener.onInitializationComplete();
            if (offerwall && offerwallListener != null) offerwallListener.onOfferwallAvailable(error(true) == null);
        });
    }

    /**
     * This only logs. Network changes are not tracked; each load and show checks the network when
     * its task runs.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.d(TAG, "shouldTrackNetworkState " + track);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * This and onResume only log; nothing is paused or resumed here.
     */
    public static void onPause(Activity a) {
        Log.d(TAG, "onPause " + a);
    }

    public static void onResume(Activity a) {
        Log.d(TAG, "onResume " + a);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        videoListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        videoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return videoReady;
    }

    public static void loadRewardedVideo() {
        post(() -> {
            IronSourceError error = error(true);
            videoReady |= error == null;
            if (videoListener instanceof RewardedVideoManualListener) {
                RewardedVideoManualListener manual = (RewardedVideoManualListener) videoListener;
                if (error == null) manual.onRewardedVideoAdReady();
                else manual.onRewardedVideoAdLoadFailed(error);
            }
            if (videoListener != null) videoListener.onRewardedVideoAvailabilityChanged(videoReady);
        });
    }

    public static void showRewardedVideo() {
        boolean ready = videoReady;
        videoReady = false;
        post(() -> {
            RewardedVideoListener l = videoListener;
            IronSourceError error = error(ready);
            if (l == null) return;
            if (error != null) {
                l.onRewardedVideoAdShowFailed(error);
                return;
            }
            // The whole sequence from open to close runs in one main-looper task, with no video
            // and no user taps, so onRewardedVideoAdClicked never comes.
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAvailabilityChanged(false);
            impression();
            l.onRewardedVideoAdStarted();
            l.onRewardedVideoAdEnded();
            l.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
            l.onRewardedVideoAdClosed();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        post(() -> {
            IronSourceError error = error(true);
            interstitialReady |= error == null;
            if (interstitialListener == null) return;
            if (error == null) interstitialListener.onInterstitialAdReady();
            else interstitialListener.onInterstitialAdLoadFailed(error);
        });
    }

    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        post(() -> {
            InterstitialListener l = interstitialListener;
            IronSourceError error = error(ready);
            if (l == null) return;
            if (error != null) {
                l.onInterstitialAdShowFailed(error);
                return;
            }
            // Open, impression, success and close all fire at once with nothing on screen, and
            // onInterstitialAdClicked never comes.
            l.onInterstitialAdOpened();
            impression();
            l.onInterstitialAdShowSucceeded();
            l.onInterstitialAdClosed();
        });
    }

    public static void showOfferwall() {
        post(() -> {
            OfferwallListener l = offerwallListener;
            IronSourceError error = error(true);
            if (l == null) return;
            if (error != null) {
                l.onOfferwallShowFailed(error);
                return;
            }
            Log.d(TAG, "offerwall for user " + userId + ", " + SupersonicConfig.getConfigObj().getOfferwallCustomParams());
            // Opened and closed fire back to back, and no credits are ever granted.
            l.onOfferwallOpened();
            l.onOfferwallClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity a, ISBannerSize size) {
        return new IronSourceBannerLayout(a, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            IronSourceError error = banner == null ? new IronSourceError(605, "no banner layout") : error(true);
            if (error == null) banner.showAd();
            else Log.e(TAG, "loadBanner failed: " + error);
        });
    }

    private static IronSourceError error(boolean ready) {
        if (!initialized) return new IronSourceError(508, "init has not completed");
        if (!ready) return new IronSourceError(509, "no ads to show");
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected() ? null : new IronSourceError(520, "no internet connection");
    }

    private static void impression() {
        ImpressionData data = new ImpressionData(REVENUE);
        for (ImpressionDataListener l : impressionListeners) l.onImpressionSuccess(data);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
