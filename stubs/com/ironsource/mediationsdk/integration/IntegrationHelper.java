// Stand-in for IronSource's integration check: there are no network adapters here to check, so it logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.d("IronSource", "validateIntegration: no adapters to check for " + activity.getPackageName());
    }
}
