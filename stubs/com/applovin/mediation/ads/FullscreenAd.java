// Stand-in for the AppLovin MAX SDK: what its full-screen ads (interstitial, rewarded, app open)
// share. loadAd answers as Ads says. showAd covers the activity with the ad and plays its callbacks
// in order on the main looper: revenue and display, then the reward (rewarded ads), then hidden;
// a tap on the ad is a click. Showing fails when no ad is ready or while the "Don't keep
// activities" developer setting is on.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private final String adUnitId;
    private final Activity activity;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    FullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Ads.post(() -> {
            MaxError error = Ads.loadError(adUnitId, activity);
            ad = error == null ? new Ads.Ad(adUnitId) : null;
            if (error == null) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        MaxError error = null;
        if (shown == null) {
            error = new Ads.Error(Ads.FULLSCREEN_AD_NOT_READY, "Ad not ready", null);
        } else if (Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0) {
            error = new Ads.Error(Ads.DONT_KEEP_ACTIVITIES_ENABLED,
                    "The 'Don't keep activities' developer setting is on", shown.getWaterfall());
        }
        if (error != null) {
            MaxError failure = error;
            Ads.post(() -> listener.onAdDisplayFailed(shown, failure));
            return;
        }
        ad = null;
        View screen = new View(activity);
        screen.setOnClickListener(v -> listener.onAdClicked(shown));
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Ads.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
            listener.onAdDisplayed(shown);
            started(shown);
        });
        Ads.post(() -> rewarded(shown));
        // Hides on a later looper turn with no user close; the real ad stays up until the user
        // dismisses it.
        Ads.post(() -> {
            if (screen.getParent() != null) ((ViewGroup) screen.getParent()).removeView(screen);
            listener.onAdHidden(shown);
        });
    }

    /** Called as the ad displays. */
    void started(MaxAd ad) {
    }

    /** Called when the ad has played, before it is hidden. */
    void rewarded(MaxAd ad) {
    }
}
