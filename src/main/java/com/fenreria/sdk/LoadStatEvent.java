/*
 * An event named rewardVideoLoadStat that reports one ad unit's outcome: the unit id goes in the
 * inherited wid field and a LoadStat, with success, code, message and time taken, is serialized
 * under stat.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * AdControllerImpl sends this for a show's outcome (its names are swapped).
 */
public class LoadStatEvent extends StatEvent {
    @SerializedName("stat")
    private final LoadStat stat;

    public LoadStatEvent(String adId, LoadStat stat) {
        this.adId = adId;
        this.stat = stat;
    }

    @Override
    public String eventName() {
        return "rewardVideoLoadStat";
    }

    public static class LoadStat extends Stat {
        public LoadStat(boolean success, int code, String message, long spendMs) {
            super(success, code, message, spendMs);
        }
    }
}
