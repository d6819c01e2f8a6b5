// Stand-in for the AppLovin MAX SDK's MaxNativeAd: named as a field type only.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
}
