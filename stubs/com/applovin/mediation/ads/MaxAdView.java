// Stand-in for the AppLovin MAX SDK's MaxAdView: a banner view. loadAd loads an ad into it and
// answers as Ads says; a tap on a loaded banner is a click; destroy ends it.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (ad != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads once; the real banner also refreshes itself every so often.
     */
    public void loadAd() {
        Ads.post(() -> {
            if (destroyed) return;
            MaxError error = Ads.loadError(adUnitId, getContext());
            ad = error == null ? new Ads.Ad(adUnitId) : null;
            if (error == null) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
