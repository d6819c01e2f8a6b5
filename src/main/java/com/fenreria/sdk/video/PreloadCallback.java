/*
 * Receives the outcome of a preload fetch: an error, or preload settings with the video assets to
 * download.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.PreloadResult;
import com.fenreria.sdk.VideoAsset;
import com.fenreria.sdk.launch.AdError;

import java.util.List;

public interface PreloadCallback {
    void onAdLoadFailure(AdError error);

    void onAdLoaded(PreloadResult settings, List<VideoAsset> assetList);
}
