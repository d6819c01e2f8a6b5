/*
 * Connects TopOn (AnyThink) rewarded and interstitial ads to the Cocos2d-x JavaScript layer
 * through `window.ADSDK` calls. `init` stores the activity, starts the SDK, then creates and loads
 * the rewarded ad. The `Show...` methods display a ready ad or start a reload. Each ad reloads as
 * soon as playback starts, so the next one loads while the current one plays. Listener callbacks
 * post their script calls onto the GL thread, and revenue from an interstitial show or a reward is
 * multiplied by one million and kept in the shared static `adValue` before being sent.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.DeviceInfoCallback;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ToponSDK {

    private static final String TAG = ToponSDK.class.getSimpleName();

    public static boolean rewardAdReady = false;
    /**
     * Shared by the interstitial and rewarded listeners; it holds the most recent publisher
     * revenue multiplied by 1,000,000.
     */
    private static double adValue = 0;
    private static ToponSDK mInstace;
    private static AppActivity mainActive;
    /**
     * Stays null until `createInterstitialAd` runs, so `ShowInterstitialAdVideo` depends on that
     * call having happened.
     */
    private static ATInterstitial mInterstitialAd;

    private static final String TopOnAppID = "YOUR_TOPON_APP_ID";
    private static final String TopOnAppKey = "YOUR_TOPON_APP_KEY";
    private static final String rewardTopOnPlacementID = "YOUR_REWARD_PLACEMENT_ID"; // 替换为您的激励视频广告位ID
    private static final String interstitialTopOnPlacementID = "YOUR_INTERSTITIAL_PLACEMENT_ID"; // 替换为您的插屏广告位ID
    /**
     * Built once by `createRewardedAd` from `init`, so `ShowRewardVideo` requires `init` first.
     */
    private static ATRewardVideoAd mRewardVideoAd;

    static public ToponSDK getInstance() {
        if (mInstace == null) {
            mInstace = new ToponSDK();
        }
        return mInstace;
    }

    /**
     * The activity is stored before anything else because the device-info call, `ATSDK.init` and
     * `createRewardedAd` all use it; the rewarded ad is created only after `ATSDK.init`.
     */
    public void init(AppActivity act) {
        Log.d(TAG," init");
        mainActive = act;
        Log.i(TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName());

        // Logs the device info that the SDK delivers to the callback, without affecting
        // initialization.
        ATSDK.testModeDeviceInfo(mainActive,new DeviceInfoCallback() {
            @Override
            public void deviceInfo(String info) {
                Log.i(TAG, "deviceInfo: "+info);
            }
        });


        ATSDK.init(mainActive, TopOnAppID, TopOnAppKey);
        createRewardedAd();
    }

    /**
     * 展示激励视频广告
     */
    public static void ShowRewardVideo() {
        Log.d(TAG," ShowRewardVideo");
        // A ready ad is shown directly; otherwise the call goes to
        // `AppLovinMaxSDK.ShowRewardVideo` and a reload starts, so a later call may find an ad
        // ready.
        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(mainActive);
        } else {
            AppLovinMaxSDK.ShowRewardVideo();
            mRewardVideoAd.load();
        }
    }

    /**
     * 展示插屏
     */
    public static void ShowInterstitialAdVideo() {
        Log.d(TAG," ShowInterstitialAdVideo");
        if (mInterstitialAd.isAdReady()) {
            mInterstitialAd.show(mainActive);
        } else {
            // When no interstitial is ready, this only starts a load; nothing is shown and
            // JavaScript gets no notification.
            mInterstitialAd.load();
        }
    }

    private int failedCode = 0;

    // Escapes text so it can be embedded in a double-quoted JavaScript string literal.
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The listener is attached only on the first call, but every call starts a load.
     */
    void createInterstitialAd() {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(mainActive, interstitialTopOnPlacementID);
            mInterstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    // 在这里获取广告收益数据
                    adValue = (entity.getPublisherRevenue() * 1000000);
                    Log.d(TAG, "onReward:adValue = " + adValue);
                    Log.d(TAG, "onReward:fixes = " + entity.getEcpmPrecision());
                    Log.d(TAG, "onReward:t = " + entity.getCurrency());
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The revenue call runs before the success call so the script has the
                            // value when its success handler runs.
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('" + adValue + "')");
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowInterstitialAdSuccess()");
                        }
                    });
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdLoaded() {
                    Log.d(TAG, "onInterstitialAdLoaded:");
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.e(TAG, "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                    // The error code is quoted, as in the rewarded load-failure callback, since
                    // it need not be a number.
                    final String jniStr = adError.getCode();
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends only the error code; the full error info is just logged.
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFailInter(\"" + jniStr + "\")");
                        }
                    });
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {
                    // Starts loading the next interstitial as soon as the current video begins.
                    mInterstitialAd.load();
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                    Log.d(TAG, "onInterstitialAdVideoEnd:");
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    Log.e(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                }
            });
        }
        mInterstitialAd.load();
    }

    /**
     * 激励视频
     */
    void createRewardedAd() {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(mainActive, rewardTopOnPlacementID);
            mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d(TAG, "onRewardedVideoAdLoaded: ");
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    Log.e(TAG, "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                    final String jniStr = adError.getCode() ;
                    // The full error info is escaped because it is free text that may hold quotes
                    // or line breaks; the code is inserted without escaping.
                    final String jniStrInfo = escapeJs(adError.getFullErrorInfo());

                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onLoadFail(\""+jniStr+"\")");
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onLoadFailInfo(\""+jniStrInfo+"\")");
                        }
                    });
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                    Log.d(TAG, "onRewardedVideoAdPlayStart:");
                    // Starts loading the next rewarded ad as playback begins, so one is ready
                    // sooner for the next `ShowRewardVideo`.
                    mRewardVideoAd.load();
                    int firmId = adInfo.getNetworkFirmId();
                    String placementId = adInfo.getNetworkPlacementId();
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The network firm id is an int but is sent quoted, so JavaScript
                            // receives it as a string.
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.set_id_ad_platform(\""+firmId+"\")");

                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.set_id_ad_space(\""+placementId+"\")");

                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShow(\"1\")");
                        }
                    });
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
                    Log.d(TAG, "onRewardedVideoAdPlayEnd:");

                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShowEnd(\"1\")");
                        }
                    });
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                    Log.e(TAG, "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                    final String jniStr = adError.getCode();
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Play failures go to `onShowFail`, which keeps them apart from the
                            // load failures sent to `onLoadFail`.
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail(\""+jniStr+"\")");
                        }
                    });
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                    Log.d(TAG, "onRewardedVideoAdClosed:");
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                    Log.d(TAG, "onRewardedVideoAdPlayClicked:");

                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsClick(\"1\")");
                        }
                    });
                }

                @Override
                public void onReward(ATAdInfo entity) {
                    // 在这里获取广告收益数据
                    adValue = (entity.getPublisherRevenue()* 1000000);
                    Log.d(TAG, "onReward:adValue = " + adValue);
                    Log.d(TAG, "onReward:fixes = " + entity.getEcpmPrecision());
                    Log.d(TAG, "onReward:t = " + entity.getCurrency());

                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reports the revenue before `onShowSuccess` inside one runnable, so
                            // the value is already set when success is handled.
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('"+adValue+"')");

                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowSuccess()");

                        }
                    });


                }
            });
        }
        // Runs on every call, including the first, so the ad starts loading right after creation.
        mRewardVideoAd.load();
    }
}
