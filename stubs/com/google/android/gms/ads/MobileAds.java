// Stand-in for the Google Mobile Ads SDK's MobileAds: initialize answers on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.Ads;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Ads.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
