// Stand-in for the AppLovin MAX SDK's MaxAd: a loaded ad, its network, placement, revenue and waterfall.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getNetworkPlacement();

    MaxAdWaterfallInfo getWaterfall();
}
