/*
 * Wraps the IronSource SDK for rewarded video, interstitial, banner and offerwall ads, and reports
 * results to JS through window.ADSDK and window.TapjoySDK. The instance's init must run first to
 * set the shared activity and attach a bottom banner. sdkInit then stores the user ID, registers
 * the impression, offerwall, rewarded and interstitial listeners and initialises the SDK, whose
 * completion callback loads the first rewarded and interstitial ads. The show methods check
 * readiness, tell JS when nothing is available and always request the next ad. The impression
 * listener keeps the latest revenue in a shared field that the rewarded and interstitial callbacks
 * send to JS.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IronSourceSDK {
    private static final String TAG = "IronSourceSDK";
    private static IronSourceSDK mInstace = null;
    private static AppActivity mainActive = null;
    private static final String appKey  = "YOUR_IRONSOURCE_APP_KEY";
    private static String user_id = "";
    /**
     * Created and added to the layout by init; LoadBanner uses it.
     */
    private static IronSourceBannerLayout banner;
    /**
     * Set to true in sdkInit before the SDK has finished initialising, so it marks that sdkInit
     * was called, not that ads are ready.
     */
    public static boolean isInit = false;
    /**
     * Latest impression revenue times one million; 0.0 until the first impression and shared by
     * every ad type.
     */
    private static double adValue;


    public static void DestroyBanner() {
        Log.d(TAG, " destroyBanner");
    }

    public static void LoadBanner() {
        Log.d(TAG, " LoadBanner");

        // Loads into the banner built by init, so init must have run first.
        IronSource.loadBanner(banner);
    }


    //继续request
    public static void ShowInterstitialAdVideo() {
        Log.d(TAG, " ShowInterstitialVideo");

        // If no interstitial is ready, JS gets onNotAvailable instead of an ad; in both cases
        // loadInterstitial then requests the next one.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            mainActive.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onNotAvailable()");
                }});
        }
        //加载下一个广告
        IronSource.loadInterstitial();
    }

    public static void ShowOfferwall() {
        Log.d(TAG, "ShowOfferwall");
        IronSource.showOfferwall();
    }

    //继续request
    public static void ShowRewardVideo() {
        Log.d(TAG, " ShowRewardVideo");

        // If no rewarded video is available, JS gets onNotAvailable; either way loadRewardedVideo
        // then requests the next one.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            mainActive.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onNotAvailable()");
                }});
        }
        //加载下一个广告
        IronSource.loadRewardedVideo();
    }

    public static IronSourceSDK getInstance() {
        if (mInstace == null) {
            mInstace = new IronSourceSDK();
        }
        return mInstace;
    }

    public static void onPause(){
        IronSource.onPause(mainActive);
    }

    public static void onResume(){
        IronSource.onResume(mainActive);
    }


    public static void sdkInit(final String id) {
        user_id = id;
        Log.d(TAG, "InitIronSource:");
        // Called here and again after setUserId.
        IntegrationHelper.validateIntegration(mainActive);

        IronSource.shouldTrackNetworkState(mainActive, true);
        // Set before the init calls below, long before ads have loaded.
        isInit = true;

        Map<String, String> offerwallCustomParams = new HashMap<String, String>();
        offerwallCustomParams.put("packageName", mainActive.getPackageName());
        // The package name is attached as a custom offerwall parameter before the SDK is
        // initialised.
        SupersonicConfig.getConfigObj().setOfferwallCustomParams(offerwallCustomParams);
        IronSource.setUserId(user_id);
        IntegrationHelper.validateIntegration(mainActive);

        //ImpressionDataListeners
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                 // Revenue is scaled by one million and kept as a double, e.g. revenue 0.0025
                 // gives 2500.0; each impression overwrites the value left by the one before.
                 adValue = impressionData.getRevenue() * 1000000;
                 Log.d(TAG, "onImpressionSuccess: adValue =" + adValue);
            }
        });

        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallAvailable(boolean available) {
                Log.d(TAG, "onOfferwallAvailable");
                // Only a true availability notifies JS; false is just logged.
                if(available)
                {
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.setIronsourceOfferwallInit()");
                        }});
                }
            }

            @Override
            public void onOfferwallOpened() {
                Log.d(TAG, "onOfferwallOpened");
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onOfferwallShowFailed" + ironSourceError.getErrorMessage() + ironSourceError.getErrorCode());
            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                // Credit counts are only logged; JS is not told of them here.
                Log.d(TAG, "onOfferwallAdCredited " + credits + "-" + totalCredits + "-" + totalCreditsFlag);
                return false;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onGetOfferwallCreditsFailed");
            }

            @Override
            public void onOfferwallClosed() {
                Log.d(TAG, "onOfferwallClosed");

                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "开始回调");
                        // Every close sends 0 to the reward callback, whatever was credited.
                        Cocos2dxJavascriptJavaBridge.evalString("window.TapjoySDK.showReward_IronSource(0)");
                    }});
            }

        });
        // Manual-load rewarded listener; only the ready and load-failed events log anything, and
        // the rest are empty.
        IronSource.setManualLoadRewardedVideo(new RewardedVideoManualListener() {
            @Override
            public void onRewardedVideoAdReady() {
                Log.d(TAG, "onRewardedVideoAdReady:");
            }

            @Override
            public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onRewardedVideoAdLoadFailed:");

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
            }

            @Override
            public void onRewardedVideoAdStarted() {
            }

            @Override
            public void onRewardedVideoAdEnded() {
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }
        });

        //设置IronSource的RewardedVideo回调
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                // A failed show is reported to JS as onShowFail.
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail()");
                    }});
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // adValue is sent first as quoted text such as '2500.0', then
                        // onShowSuccess, in that order on the GL thread; the value is whatever the
                        // last impression set, which may come from another ad type.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('"+adValue+"')");
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowSuccess()");

                    }});
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.d(TAG, " onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d(TAG, "onRewardedVideoAvailabilityChanged: available = " + available);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d(TAG, " onRewardedVideoAdStarted");
            }

        });

        //设置IronSource的Interstitial回调，包括广告加载成功、失败，开始展示、关闭、展示失败
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d(TAG, " onInterstitialAdShowSucceeded");

                // A shown interstitial only reports adValue; no success callback follows.
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('"+adValue+"')");

                    }});
            }

            @Override
            public void onInterstitialAdClosed() {
                Log.d(TAG, " onInterstitialAdClosed");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, " onInterstitialAdLoadFailed");
            }

            @Override
            public void onInterstitialAdOpened() {
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.d(TAG, " onInterstitialAdShowFailed");
            }

            @Override
            public void onInterstitialAdClicked() {
            }

            @Override
            public void onInterstitialAdReady() {
                Log.d(TAG, " onInterstitialAdReady");
            }
        });

        // All listeners are registered above, before these init calls. Completion starts the first
        // rewarded and interstitial loads, and the show methods then load each next ad.
        IronSource.init(mainActive, appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.d(TAG, "onInitializationComplete:");
                //加载Rewarded Video
                IronSource.loadRewardedVideo();
                //加载插屏视频
                IronSource.loadInterstitial();

            }
        });
        //Optional-Use the IronSource SDK initialization method to load both ad units.
        IronSource.init(mainActive, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        // Further init calls with the same key, naming the rewarded video and interstitial ad
        // units.
        IronSource.init(mainActive, appKey, IronSource.AD_UNIT.INTERSTITIAL);
    }
    public void init(AppActivity activity) {
        mainActive = activity;
        // Builds a standard-size banner and adds it on top of the content view at full width,
        // anchored to the bottom.
        banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
        activity.addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
