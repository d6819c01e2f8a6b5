// Stand-in for SafeDK's SpecialsBridge, the wrappers SafeDK puts around ad SDK calls:
// maxAdViewDestroy takes a MAX banner off the screen and destroys it (no banner, nothing to do).
package com.safedk.android.internal.special;

import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;

public class SpecialsBridge {
    public static void maxAdViewDestroy(MaxAdView adView) {
        if (adView == null) return;
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        adView.destroy();
    }
}
