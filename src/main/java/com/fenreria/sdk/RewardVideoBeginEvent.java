/*
 * Event marking the start of a rewarded video, carrying source, criteria, place and session id.
 * Gson writes criteria as "cri" and session id as "sid", and eventName and eventCategory return
 * fixed strings.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoBeginEvent extends BaseEvent {
    @SerializedName("source")
    private String source;
    @SerializedName("cri")
    private String criteria;
    @SerializedName("place")
    private String place;
    @SerializedName("sid")
    private String sessionId;

    public RewardVideoBeginEvent(final String source, final String criteria,
                                 final String place, final String sessionId) {
        this.source = source;
        this.criteria = criteria;
        this.place = place;
        this.sessionId = sessionId;
    }

    @Override
    public String eventName() {
        return "rewardVideoPlayBegin";
    }

    @Override
    public String eventCategory() {
        return "adflysdk_rewarded_video";
    }
}
