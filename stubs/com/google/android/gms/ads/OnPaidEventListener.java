// Stand-in for the Google Mobile Ads SDK's OnPaidEventListener: hears what each impression paid.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
