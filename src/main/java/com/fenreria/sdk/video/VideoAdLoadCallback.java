package com.fenreria.sdk.video;

import com.fenreria.sdk.launch.AdError;

/**
 * The result of one load request; the object's identity is its key for cancelling.
 */
public interface VideoAdLoadCallback {
    void onAdLoadFailure(AdError error);

    /**
     * The ad may still be not ready, for instance without a creative; check isReady before showing
     * it.
     */
    void onAdLoaded(VideoAd videoAd);
}
