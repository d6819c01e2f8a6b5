// Stand-in for the AppLovin MAX SDK's MaxAdWaterfallInfo: the waterfall an ad was loaded from
// (only its text form is read).
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
}
