package com.fenreria.sdk.rewardedvideo;

import com.fenreria.sdk.video.VideoAdConfig;

/**
 * The rewarded-video source: the ad type its fetches ask the server for.
 */
public class VideoAdSource implements VideoAdConfig {
    @Override
    public String getAdType() {
        // Sent as the "type" query parameter of every fetch for this unit.
        return "reward_video";
    }
}
