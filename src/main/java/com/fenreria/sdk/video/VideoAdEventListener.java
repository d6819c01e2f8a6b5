/*
 * Callbacks a video ad reports as it is shown, fails to show, completes playback, closes or is
 * clicked.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.launch.AdError;

public interface VideoAdEventListener {
    void onAdShowed(VideoAd videoAd);
    void onAdShowError(VideoAd videoAd, AdError error);
    void onAdShowCompleted(VideoAd videoAd);
    void onAdClosed(VideoAd videoAd);
    void onAdClicked(VideoAd videoAd);
}
