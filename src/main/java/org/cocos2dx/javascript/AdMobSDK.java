/*
 * Bridges the Google Mobile Ads SDK to the Cocos2d-x JavaScript layer through static state: a
 * bottom banner, a general rewarded ad, a second rewarded ad for the spin feature, and an
 * interstitial. init must run first, because it stores the activity that every other method uses
 * and it builds the banner; sdkInit then starts the SDK and requests the first general rewarded ad
 * and the first interstitial. Each full-screen format keeps at most one loaded ad in a static
 * field. The load callback fills that field, a show method reads it, and it is cleared when the ad
 * is used or fails. Results reach JavaScript as evalString calls posted to the GL thread. All four
 * paid-event listeners call adValue, which records the latest revenue figures, and then forward
 * the impression to AppsFlyerSDK.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdMobSDK {
    /**
     * Created on first call to getInstance; only init, initBannerAd and the lifecycle hooks are
     * instance methods, everything else is static.
     */
    private static AdMobSDK mInstace = null;
    private static final String TAG = AdMobSDK.class.getSimpleName();
    /**
     * Set by init; every load, show and thread post below dereferences it, so init has to run
     * before sdkInit or any show call.
     */
    private static AppActivity mainActive;
        private static final String AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARD_ID = "YOUR_REWARDED_AD_UNIT_ID";

    // SPIN
    private static final String REWARD_ID_BUYSPIN = "YOUR_BUYSPIN_REWARDED_AD_UNIT_ID";
    /**
     * Holds the loaded spin rewarded ad, or null when none is ready; ShowRewardVideoBuySpin uses
     * null to choose between showing and reporting onNotAvailable.
     */
    private static RewardedAd rewardedAd_buyspin;

    private static final String BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * Created once in initBannerAd and never replaced; LoadBanner and HideBanner use it without a
     * null check, while the lifecycle hooks check for null.
     */
    private static AdView mAdView;
    private static View banner_view;
    /**
     * These three hold the figures from the most recent paid event across all ad formats. The
     * reward and show callbacks copy value_micros into a local before posting to the GL thread, so
     * JavaScript gets whatever value came last, which may belong to another ad.
     */
    private static String currency_code = "";
    private static String precision_type = "";
    private static String value_micros = "";
    /**
     * Builds and attaches the banner view right away, so this is expected on the UI thread, where
     * Android allows view changes.
     */
    public void init(AppActivity activity){
        mainActive = activity;
        initBannerAd();
    }
    /**
     * Returns the shared instance, creating it on first use.
     */
    public static AdMobSDK getInstance() {
        if (mInstace == null) {
            mInstace = new AdMobSDK();
        }
        return mInstace;
    }
    /**
     * Requests the first general rewarded ad and the first interstitial straight after starting
     * initialization, without waiting for onInitializationComplete. The spin ad is not requested
     * here; its first load starts only from ShowRewardVideoBuySpin.
     */
    public static void sdkInit(){
        Log.d(TAG, " sdkInit start");
        MobileAds.initialize(mainActive, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: ");
            }
        });

        initRewardedVideoAd();
        loadInterstitialAd();
    }
    /**
     * Non-null only between a successful load and the moment the ad is used up (reward earned,
     * show failed or dismissed); ShowRewardVideo treats null as the cue to fall back to
     * AppLovinMaxSDK.
     */
    private static RewardedAd rewardedAd;
    /**
     * Builds the load callback first, then posts RewardedAd.load to the UI thread, so callers on
     * the GL thread can use it. The fresh ad is stored only inside onAdLoaded, and the listeners
     * are attached to that instance there.
     */
    private static void initRewardedVideoAd(){
        Log.d(TAG, " initRewardedVideoAd");
        // Use an activity context to get the rewarded video instance.

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                Log.d(TAG, "initRewardedVideoAd onAdLoaded");
                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        adValue(adValue);
                        AppsFlyerSDK.getInstance().getAfAdRevenueGoogle().recordImpression(rewardedAd, adValue);
                    }
                });
                // Attached per loaded ad, so each callback closes over its own ad. The show, click
                // and show-failure events notify JavaScript, while the impression event only logs.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Code to be invoked when the ad showed the full screen content.
                        Log.d(TAG, "Ad showed fullscreen content.");
                        // Tells JavaScript the ad is on screen. This fires even when the user
                        // later closes without a reward, so adIsShow can arrive without a matching
                        // onShowSuccess.
                        mainActive.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShow(\""+ "1"+"\")");

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Code to be invoked when an ad failed to show the full screen content.
                        Log.e(TAG, "Ad failed to show fullscreen content.");
                        // Clearing the slot sends the next ShowRewardVideo into its fallback
                        // branch, which also starts the reload; no load is started here.
                        rewardedAd = null ;
                        // The code is copied into a local so the Runnable, which runs later on the
                        // GL thread, has an effectively final value. It is quoted, so JavaScript
                        // gets a string, for example onShowFail("1").
                        String msgStr =  String.valueOf(adError.getCode());
                        mainActive.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail(\""+ msgStr+"\")");

                            }
                        });
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(TAG, "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Code to be invoked when the ad dismissed full screen content.
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        // Dismissal only clears the slot, and only while it still holds this ad: the
                        // reward callback may already have loaded the next one. The reload is started
                        // from the reward callback or from the fallback branch in ShowRewardVideo, so
                        // a dismissal without a reward leaves no ad loading until the next show request.
                        if (rewardedAd == ad) {
                            rewardedAd = null ;
                        }

                    }

                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d(TAG, "Ad was clicked.");
                        mainActive.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsClick(\""+ "1"+"\")");

                            }
                        });
                    }
                });


            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error
                rewardedAd = null ;
                Log.d(TAG, " onAdFailedToLoad "+adError.getCode()+" - "+adError.getMessage());
                // Concatenated without quotes, so JavaScript receives a number, for example code 3
                // gives window.ADSDK.onLoadFail(3).
                String  msgStr = "" +adError.getCode();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onLoadFail("+msgStr+")");
                    }
                });
            }
        };

        // Only exceptions thrown while posting the Runnable are caught; anything thrown inside
        // RewardedAd.load happens later on the UI thread, outside this try.
        try {
            mainActive.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RewardedAd.load(mainActive, REWARD_ID,
                            new AdRequest.Builder().build(), adLoadCallback);

                }
            });
        }
        catch (Exception ex) {
            Log.d(TAG, ex.getMessage() );
        }

    }
    // SPIN
    private static void initRewardedVideoAdBuySpin(){
        // Follows initRewardedVideoAd for the spin unit, but attaches only a dismissal callback.
        // Showing this ad therefore sends no adIsShow or adIsClick to JavaScript, and its load
        // failures go to onShowFail rather than onLoadFail.
        Log.d(TAG, " initRewardedVideoAdBuySpin");
        // Use an activity context to get the rewarded video instance.

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd_buyspin = ad;
                Log.d(TAG, "initRewardedVideoAdBuySpin onAdLoaded");
                rewardedAd_buyspin.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        adValue(adValue);
                        AppsFlyerSDK.getInstance().getAfAdRevenueGoogle().recordImpression(ad, adValue);
                    }
                });
                rewardedAd_buyspin.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // A closed ad is used up, with or without the reward; the reward callback
                        // may already have loaded the next one.
                        if (rewardedAd_buyspin == ad) {
                            rewardedAd_buyspin = null ;
                        }
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error
                rewardedAd_buyspin = null ;
                Log.d(TAG, " onAdFailedToLoad "+adError.getCode()+" - "+adError.getMessage());
                String  msgStr = "" +adError.getCode();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail("+msgStr+")");
                    }
                });
            }
        };

        try {
            mainActive.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RewardedAd.load(mainActive, REWARD_ID_BUYSPIN,
                            new AdRequest.Builder().build(), adLoadCallback);
                }
            });
        }
        catch (Exception ex) {
            Log.d(TAG, ex.getMessage() );
        }

    }
    /**
     * Shows the stored ad on the UI thread. JavaScript hears of success only from the reward
     * callback, so an ad closed before the reward produces no onShowSuccess.
     */
    private static void playRewardedVideoAd(){
        Log.d(TAG, "playRewardedVideoAd");
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedAd.show(mainActive, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d(TAG, "The user earned the reward. currency: "+rewardItem.getType() +" amount: "+rewardItem.getAmount());
                        // The slot is cleared and the next load begins before the dismissal
                        // callback runs, which is why that callback compares the field with its
                        // own ad before clearing.
                        rewardedAd = null ;
                        initRewardedVideoAd();
                        String Micros_str = value_micros;
                        mainActive.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // These run in order on the GL thread: end of showing, then the
                                // revenue string in single quotes, then success. For example, a
                                // last paid value of 12500 micros sends adValue('12500').
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShowEnd()");
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('"+ Micros_str +"')");
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowSuccess()");
                            }
                        });
                    }
                });
            }
        });
    }
    private static void playRewardedVideoAdBuySpin(){
        Log.d(TAG, "playRewardedVideoAdBuySpin");
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedAd_buyspin.show(mainActive, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d(TAG, "The user earned the reward. currency: "+rewardItem.getType() +" amount: "+rewardItem.getAmount());
                        // Same consume-and-reload step as the general reward path, but JavaScript
                        // gets no adIsShowEnd here, only the revenue and success calls.
                        rewardedAd_buyspin = null ;
                        initRewardedVideoAdBuySpin();
                        String Micros_str = value_micros;
                        mainActive.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('"+ Micros_str +"')");
                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowSuccess()");
                            }
                        });
                    }
                });
            }
        });
    }

    public static void InsertScreen(){
    }

    /**
     * These methods show and hide the banner by scaling it between 1 and 0 rather than changing
     * visibility. mAdView is created by initBannerAd, which init runs.
     */
    public static void LoadBanner(){
        Log.d(TAG, "LoadBanner"  );
        mAdView.setScaleX(1.0F);
        mAdView.setScaleY(1.0F);
    }
    public static void HideBanner(){
        Log.d(TAG, "HideBanner"  );
        mAdView.setScaleX(0.0F);
        mAdView.setScaleY(0.0F);
    }
    /**
     * The choice rests only on rewardedAd; rewardAdReady is logged, not tested. The fallback
     * branch also starts a new load, so a later call can use this format again.
     */
    public static void ShowRewardVideo(){
        Log.d(TAG, " ShowRewardVideo");
        if (rewardedAd != null){
            playRewardedVideoAd();
        }else{
            Log.d(TAG, " AppLovinMaxSDK.rewardAdReady : "+ AppLovinMaxSDK.rewardAdReady);
            AppLovinMaxSDK.ShowRewardVideo();
            initRewardedVideoAd();
        }

    }

    /**
     * With no ad loaded, this tells JavaScript onNotAvailable and starts a load. The first call
     * after startup always takes this branch, because sdkInit never loads the spin unit.
     */
    public static void ShowRewardVideoBuySpin(){
        Log.d(TAG, " ShowRewardVideoBuySpin");
        if (rewardedAd_buyspin != null){
            playRewardedVideoAdBuySpin();
        }else{
            mainActive.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onNotAvailable()");
                }
            });
            initRewardedVideoAdBuySpin();
        }

    }
    /**
     * Non-null only while a loaded interstitial waits to be shown; it is set in onAdLoaded and
     * cleared on dismissal, show failure or load failure.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Unlike the rewarded loaders, this does not post to the UI thread itself. It is reached from
     * sdkInit, from the dismissal callback, and from inside the UI-thread Runnable of
     * ShowInterstitialAdVideo.
     */
    public static void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(mainActive, AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                adValue(adValue);
                                AppsFlyerSDK.getInstance().getAfAdRevenueGoogle().recordImpression(interstitialAd, adValue);
                            }
                        });

                        Log.i(TAG, "loadInterstitialAd onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d(TAG, "The ad was dismissed.");
                                        // Reloading only after dismissal keeps at most one
                                        // interstitial in the slot. A failed show clears the slot
                                        // without reloading, so the next ShowInterstitialAdVideo
                                        // starts the load.
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d(TAG, "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Log.d(TAG, "The ad was shown.");
                                        // Copied before posting so the Runnable sends the value
                                        // current when showing began; see the note on the revenue
                                        // fields.
                                        String Micros_str = value_micros;
                                        mainActive.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('"+ Micros_str +"')");
                                                Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowInterstitialAdSuccess()");
                                            }
                                        });
                                    }
                                });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;

                    }
                });
    }
    public static void ShowInterstitialAdVideo(){
        Log.d(TAG, " ShowInterstitialAdVideo");
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tested inside the UI-thread Runnable, the same thread on which the load and show
                // callbacks set and clear the field.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(mainActive);

                } else {
                    Log.d(TAG, " Ad did not load");
                    loadInterstitialAd();

                    // JavaScript gets admChaYeFailPlayMax at once; the load started just above
                    // cannot serve this request.
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.admChaYeFailPlayMax()");
                        }
                    });
                }
            }
        });

    }

    /**
     * Overwrites all three shared fields on each paid event from any format. value_micros is the
     * decimal text of the long, for example 1500000 micros, that is 1.5 units of currency_code,
     * becomes "1500000"; precision_type is the integer precision constant as text.
     */
    public static void adValue(@NonNull AdValue adValue){
        currency_code = adValue.getCurrencyCode();
        value_micros = ""+adValue.getValueMicros();
        precision_type = ""+adValue.getPrecisionType();
        Log.d(TAG, adValue.getValueMicros() + " "+adValue.getPrecisionType()+" "+ adValue.getCurrencyCode());
    }

    /**
     * Creates the banner, starts its first load, attaches it full width at the bottom of the
     * activity, then scales it to zero so it stays unseen until LoadBanner. Scaling does not
     * change layout, so the banner keeps its space even while hidden.
     */
    private void initBannerAd(){
        mAdView = new AdView(mainActive);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d(TAG, "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d(TAG, "onAdFailedToLoad "+adError.getCode()+" "+adError.getMessage());

            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "initBannerAd onAdLoaded");

                // Set on each onAdLoaded, replacing any earlier listener on the same view, so
                // banner revenue is recorded only after a successful load.
                mAdView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        adValue(adValue);
                        AppsFlyerSDK.getInstance().getAfAdRevenueGoogle().recordImpression(mAdView, adValue);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d(TAG, "onAdOpened");
            }
        });
        // Size and unit id have to be set before loadAd is called.
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(BANNER_ID);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM;

        mainActive.addContentView(mAdView, params);
        mAdView.setScaleX(0.0F);
        mAdView.setScaleY(0.0F);
    }
    /**
     * These forward the activity lifecycle to the banner; the null checks let them run even if
     * init never built it.
     */
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
