/*
 * Starts AppsFlyer with the activity's application, and turns AdMob paid events into AppsFlyer
 * ad-view events carrying revenue, currency, network and ad format. The activity that init stores
 * is the context every revenue event is logged with, so init must run before recordImpression.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts AppsFlyer and reports the AdMob ad revenue to it. init must run before any ad pays.
 */
public class AppsFlyerSDK {
    private static final String TAG = AppsFlyerSDK.class.getSimpleName();
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static AppsFlyerSDK mInstace = null;
    /**
     * Static so the nested revenue class can reach the activity without a reference to the outer
     * instance; it is null until init runs.
     */
    private static AppActivity mainActive;
    private final AfAdRevenueGoogle afAdRevenueGoogle = new AfAdRevenueGoogle();

    public static AppsFlyerSDK getInstance() {
        if (mInstace == null) {
            mInstace = new AppsFlyerSDK();
        }
        return mInstace;
    }

    public void init(AppActivity activity) {
        mainActive = activity;
        // init registers the key with the application, and start then begins tracking with the
        // activity.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, activity.getApplication());
        AppsFlyerLib.getInstance().start(activity);
    }

    public AfAdRevenueGoogle getAfAdRevenueGoogle() {
        return afAdRevenueGoogle;
    }

    /** Hands each AdMob paid event to AppsFlyer as an ad view with its revenue. */
    public static class AfAdRevenueGoogle {
        public void recordImpression(Object ad, AdValue adValue) {
            Map<String, Object> values = new HashMap<>();
            // AdMob pays in micros of the currency.
            values.put(AFInAppEventParameterName.REVENUE, adValue.getValueMicros() / 1_000_000.0);
            // With the revenue line above, 1500000 micros in USD is sent as revenue 1.5 with
            // currency USD.
            values.put(AFInAppEventParameterName.CURRENCY, adValue.getCurrencyCode());
            values.put(AFInAppEventParameterName.AD_REVENUE_NETWORK_NAME, "admob");
            // The format comes from the ad's class: AdView is banner, InterstitialAd is
            // interstitial, and anything else, including null, is reported as rewarded.
            values.put(AFInAppEventParameterName.AD_REVENUE_AD_TYPE,
                    ad instanceof AdView ? "banner" : ad instanceof InterstitialAd ? "interstitial" : "rewarded");
            Log.d(TAG, "recordImpression " + values);
            // The listener only logs the outcome, and a failed send is not retried.
            AppsFlyerLib.getInstance().logEvent(mainActive, AFInAppEventType.AD_VIEW, values, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "ad revenue sent");
                }

                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, "ad revenue not sent: " + code + " " + message);
                }
            });
        }
    }
}
