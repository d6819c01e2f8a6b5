// Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener: hears the revenue of each impression.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
