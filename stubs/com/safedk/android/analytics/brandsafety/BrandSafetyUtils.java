// Stand-in for SafeDK's brand-safety helper: SafeDK only watches ad clicks, so this only logs them.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
        Log.d("SafeDK", "ad click from " + packageName + ": " + intent);
    }
}
