/*
 * Wraps an AppLovin MAX app-open ad for the Cocos JavaScript layer. The constructor stores the
 * activity in a static field, registers for process lifecycle events and starts the first load.
 * Later, showAdIfReady either shows the loaded ad or requests another. The SDK listener callbacks
 * report load, display and click to script through window.ADSDK, and reload after a hide or a
 * display failure so an ad is ready for the next show. State is static, so each new instance
 * replaces the ad and activity that the static method uses.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppLovinMaxKaiPingSdk implements LifecycleObserver, MaxAdListener {
    /**
     * Null until an instance is built, and showAdIfReady does nothing while it is null.
     */
    private static MaxAppOpenAd appOpenAd;
    private final static String TAG = "AppLovinMaxKaiPingSdk";
    private static AppActivity currentActivity;

    public AppLovinMaxKaiPingSdk(AppActivity activity) {
        Log.d(TAG, "ApplovinMaxKaiPingSdk:");


        currentActivity = activity;

        // 在类构造函数中注册ProcessLifecycleOwner的生命周期监听。
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // 创建开屏广告并开始加载。
        appOpenAd = new MaxAppOpenAd("YOUR_AD_UNIT_ID", currentActivity);
        appOpenAd.setListener(this);
        // The result arrives through onAdLoaded or onAdLoadFailed on this listener.
        appOpenAd.loadAd();

    }

    public static void showAdIfReady() {
        Log.d(TAG, "showAdIfReady:");
        if (appOpenAd != null) {
            // Returns with neither a show nor a load while the AppLovin SDK is not initialized.
            boolean isInitialized = AppLovinSdk.getInstance(currentActivity).isInitialized();
            if (!isInitialized) {
                return;
            }

            if (appOpenAd.isReady()) {
                appOpenAd.showAd();
            } else {
                // When the ad is not ready, a load is requested instead of a show, so the caller
                // must call again after setKaiPingLoad(1) reaches script.
                appOpenAd.loadAd();
            }

        }
    }

    /**
     * 广告加载成功事件。
     *
     * @param maxAd 广告对象。
     */
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded:");

        // Script evaluation is handed to the activity's GL-thread queue rather than run inside
        // this callback.
        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = "window.ADSDK.setKaiPingLoad(1)";
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });


    }

    /**
     * 广告加载失败事件回调。
     *
     * @param adUnitId 广告单元ID。
     * @param maxError 错误码。
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d(TAG, "--" + maxError.getMessage());
        Log.d(TAG, "onAdLoadFailed:" + maxError.getWaterfall());
        String errorMessage = maxError.getMessage() + maxError.getCode();
        // 转义后再放入JS字符串字面量。
        final String escapedMessage = errorMessage.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = "window.ADSDK.onLoadFail(\"" + escapedMessage + "\")";
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /**
     * 广告显示成功事件回调。
     *
     * @param maxAd 广告对象。
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d(TAG, "Ad showed fullscreen content.+广告成功显示。");

        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = "window.ADSDK.adIsShow()";
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });

    }

    /**
     * 广告显示失败事件回调。
     *
     * @param maxAd    广告对象。
     * @param maxError 错误码。
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed:");

        // 重新请求广告。
        appOpenAd.loadAd();
    }

    /**
     * 广告点击事件回调。
     *
     * @param maxAd 广告对象。
     */
    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d(TAG, "广告被点击.");


        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = "window.ADSDK.adIsClick()";
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });

    }

    /**
     * 广告隐藏事件回调。
     *
     * @param maxAd 广告对象。
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {
        Log.d(TAG, "onAdHidden:");
        // 重新请求广告。
        appOpenAd.loadAd();
    }

    // 在应用进入前台时触发。
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Only logs, and AppLovinMaxKaiPingSdk_LifecycleAdapter calls this on ON_START.
        Log.d(TAG, "onStart:");
    }


}
