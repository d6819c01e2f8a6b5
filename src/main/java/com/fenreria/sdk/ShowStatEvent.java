/*
 * An event named rewardVideoShowStat that reports one ad unit's outcome: the unit id goes in the
 * inherited wid field and a ShowStat, with success, code, message and time taken, is serialized
 * under stat.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * AdControllerImpl sends this for a load's outcome (its names are swapped).
 */
public class ShowStatEvent extends StatEvent {
    @SerializedName("stat")
    private final ShowStat stat;

    public ShowStatEvent(String adId, ShowStat stat) {
        this.adId = adId;
        this.stat = stat;
    }

    @Override
    public String eventName() {
        return "rewardVideoShowStat";
    }

    public static class ShowStat extends Stat {
        public ShowStat(boolean success, int code, String message, long spendMs) {
            super(success, code, message, spendMs);
        }
    }
}
