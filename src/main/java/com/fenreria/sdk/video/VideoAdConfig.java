package com.fenreria.sdk.video;

/**
 * What an ad unit's fetches ask the server for.
 */
public interface VideoAdConfig {
    /**
     * Sent as the fetch URL's "type" query parameter, for example "reward_video".
     */
    String getAdType();
}
