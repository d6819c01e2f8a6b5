/*
 * A report event named "rewardVideoCache" that carries a success flag and the type, reason and sid
 * strings, each sent under its @SerializedName key.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the cached video was there when the ad was shown.
 */
public class CacheStatEvent extends StatEvent {
    @SerializedName("success")
    private final boolean success;
    @SerializedName("type")
    private final String type;
    @SerializedName("reason")
    private final String reason;
    @SerializedName("sid")
    private final String sid;

    public CacheStatEvent(boolean success, String type, String reason, String sid) {
        this.success = success;
        this.type = type;
        this.reason = reason;
        this.sid = sid;
    }

    @Override
    public String eventName() {
        return "rewardVideoCache";
    }
}
