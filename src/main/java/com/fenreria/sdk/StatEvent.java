package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the rewarded-video stat events: the ad unit and the outcome.
 */
public abstract class StatEvent extends BaseEvent {
    /**
     * This is serialized as "wid", the same key PreloadResult uses for its ad unit.
     */
    @SerializedName("wid")
    protected String adId;

    @Override
    public String eventCategory() {
        return "adflysdk_rewarded_video";
    }

    /**
     * An outcome: success, error code and message, and the time it took.
     */
    public static class Stat {
        /**
         * The fields are final and have no getters, so Gson reads them reflectively when the event
         * is serialized.
         */
        @SerializedName("success")
        private final boolean success;
        @SerializedName("code")
        private final int code;
        @SerializedName("msg")
        private final String message;
        @SerializedName("spend")
        private final long spendMs;

        public Stat(boolean success, int code, String message, long spendMs) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.spendMs = spendMs;
        }
    }
}
