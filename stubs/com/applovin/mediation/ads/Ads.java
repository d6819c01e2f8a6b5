// Stand-in for the AppLovin MAX SDK: what its ad classes share. Ads come from MAX's ad servers, so
// a load succeeds only while the device has a connected network and the unit id is not empty;
// every answer comes on the main looper. Each impression pays one plain revenue figure.
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

final class Ads {
    /**
     * Every ad here pays this one fixed revenue, whereas MAX reports each impression's own revenue
     * from the network that served it.
     */
    static final double REVENUE = 0.0025;
    static final int NO_NETWORK = -1009;
    static final int INVALID_AD_UNIT_ID = -5603;
    static final int FULLSCREEN_AD_NOT_READY = -24;
    static final int DONT_KEEP_ACTIVITIES_ENABLED = -5602;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Why a load made now fails, or null when it succeeds. */
    static MaxError loadError(String adUnitId, Context context) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new Error(INVALID_AD_UNIT_ID, "Invalid ad unit id", new Waterfall(adUnitId, false));
        }
        ConnectivityManager manager = context.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new Error(NO_NETWORK, "No network connection", new Waterfall(adUnitId, false));
        }
        // Any load with a non-empty id and a connected network succeeds here, while MAX can still
        // fail such a load, for example with no fill.
        return null;
    }

    static final class Ad implements MaxAd {
        private final String adUnitId;
        private final Waterfall waterfall;

        Ad(String adUnitId) {
            this.adUnitId = adUnitId;
            this.waterfall = new Waterfall(adUnitId, true);
        }

        @Override
        public double getRevenue() {
            return REVENUE;
        }

        @Override
        public String getNetworkName() {
            // The network name is fixed here, while MAX names whichever network served the ad.
            return "AppLovin";
        }

        @Override
        public String getNetworkPlacement() {
            return adUnitId;
        }

        @Override
        public MaxAdWaterfallInfo getWaterfall() {
            return waterfall;
        }
    }

    static final class Waterfall implements MaxAdWaterfallInfo {
        private final String adUnitId;
        private final boolean loaded;

        Waterfall(String adUnitId, boolean loaded) {
            this.adUnitId = adUnitId;
            this.loaded = loaded;
        }

        @Override
        public String toString() {
            return "MaxAdWaterfallInfo{adUnitId=" + adUnitId + ", loaded=" + loaded + "}";
        }
    }

    static final class Error implements MaxError {
        private final int code;
        private final String message;
        private final MaxAdWaterfallInfo waterfall;

        Error(int code, String message, MaxAdWaterfallInfo waterfall) {
            this.code = code;
            this.message = message;
            this.waterfall = waterfall;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public MaxAdWaterfallInfo getWaterfall() {
            return waterfall;
        }

        @Override
        public String toString() {
            return "MaxError{code=" + code + ", message=" + message + "}";
        }
    }
}
