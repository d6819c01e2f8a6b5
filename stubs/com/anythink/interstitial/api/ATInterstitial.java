// Stand-in for TopOn's interstitial ad. A load answers on the main looper (see ATSDK.unavailable); a
// show uses up the loaded ad and plays show, video start, video end and close, or a video error when
// the network is gone.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        ATSDK.post(() -> {
            AdError error = ATSDK.unavailable(placementId);
            ready |= error == null;
            if (error == null) listener.onInterstitialAdLoaded();
            else listener.onInterstitialAdLoadFail(error);
        });
    }

    public void show(Activity activity) {
        boolean loaded = ready;
        ready = false;
        ATSDK.post(() -> {
            AdError error = loaded ? ATSDK.unavailable(placementId) : new AdError("4001", "No ad loaded");
            ATAdInfo info = new ATAdInfo(placementId);
            if (error != null) {
                listener.onInterstitialAdVideoError(error);
                return;
            }
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdVideoStart(info);
            listener.onInterstitialAdVideoEnd(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
