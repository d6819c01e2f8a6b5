// Stand-in for the Google Mobile Ads SDK's AdSize: a banner's size (only the standard banner is used).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
