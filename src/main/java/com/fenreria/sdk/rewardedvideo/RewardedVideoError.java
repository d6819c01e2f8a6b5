/*
 * Rewarded-video form of AdError. The constants are the controller's own failures, and the second
 * constructor rewraps any other AdError, keeping its code and message.
 */
package com.fenreria.sdk.rewardedvideo;

import com.fenreria.sdk.launch.AdError;

/**
 * A rewarded-video error; the constants are the controller's own failures.
 */
public class RewardedVideoError extends AdError {
    public static final RewardedVideoError NOT_INITIALIZED = new RewardedVideoError(5001, "Sdk is not initialized.");
    public static final RewardedVideoError LOAD_TIMEOUT = new RewardedVideoError(5002, "Load timeout.");
    public static final RewardedVideoError NOT_READY = new RewardedVideoError(5004, "Ad is not ready.");
    public static final RewardedVideoError CACHE_MISSING = new RewardedVideoError(5005, "Video cache is missing.");
    public static final RewardedVideoError UNIT_INVALID = new RewardedVideoError(5006, "Invalid ad unit id.");

    public RewardedVideoError(int code, String message) {
        super(code, message);
    }

    /**
     * A null error becomes code 0 with a null message rather than throwing.
     */
    public RewardedVideoError(AdError error) {
        super(error != null ? error.getErrorCode() : 0, error != null ? error.getMessage() : null);
    }
}
