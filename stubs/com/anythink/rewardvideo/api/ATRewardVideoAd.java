// Stand-in for TopOn's rewarded video ad. A load answers on the main looper (see ATSDK.unavailable); a
// show uses up the loaded ad and plays play start, play end, reward and close, or play failed when the
// network is gone.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        ATSDK.post(() -> {
            AdError error = ATSDK.unavailable(placementId);
            ready |= error == null;
            if (error == null) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailed(error);
        });
    }

    public void show(Activity activity) {
        boolean loaded = ready;
        ready = false;
        ATSDK.post(() -> {
            AdError error = loaded ? ATSDK.unavailable(placementId) : new AdError("4001", "No ad loaded");
            ATAdInfo info = new ATAdInfo(placementId);
            if (error != null) {
                listener.onRewardedVideoAdPlayFailed(error, info);
                return;
            }
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
