/*
 * Bridges the MAX ad SDK to the Cocos JavaScript layer: the game calls the static Show, Load and
 * Hide methods, and SDK listener callbacks report results back by evaluating window.ADSDK calls on
 * the GL thread, while view work goes to the UI thread. init must run first, since it stores the
 * activity every other method uses, starts the SDK and creates the first rewarded and interstitial
 * units; the second units and the banner exist only after their own create methods run. Each
 * full-screen unit loads on creation, reloads after it is hidden or fails to show, and retries
 * failed loads after a delay. Revenue callbacks of all four full-screen units write one shared
 * adValue, which both interstitials' revenue logs and both rewarded units' reward callbacks read.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Ad objects, flags and the activity live in static fields, so there is one copy per process; the
 * retry counters and failedCode are instance fields, read and written by listeners created by the
 * instance whose create methods ran.
 */
public class AppLovinMaxSDK {
    private static final String TAG = AppLovinMaxSDK.class.getSimpleName();
    /**
     * Lazily created by getInstance; init is an instance method, so the game reaches it through
     * this shared object.
     */
    private static AppLovinMaxSDK mInstace = null;

    /**
     * Stored by init and dereferenced by every method and callback below, so nothing here may run
     * before init.
     */
    private static AppActivity mainActive;
    private static MaxInterstitialAd interstitialAd;
    private static MaxInterstitialAd interstitialAd2;
    private static MaxRewardedAd rewardedAd;
    private static MaxRewardedAd rewardedAd2;
    private static MaxAdView adView;
    /**
     * Set true by the matching rewarded unit's onAdLoaded; no code in this class assigns false to
     * either flag.
     */
    public static  boolean rewardAdReady = false;
    public static  boolean rewardAdReady2 = false;

    //原生广告
    private static MaxNativeAd maxNativeAd;

    /**
     * Last scaled revenue from any ad unit. It starts at 0, so a reward reported before any revenue
     * event sends "0.0".
     */
    private static double adValue = 0;

    /**
     * Ad unit ids passed to the SDK constructors; placement_reward2 is the same id as
     * placement_reward1, so both rewarded fields ask MaxRewardedAd.getInstance for one unit id.
     */
    private final static String placement_insert1 = "f73f3a1ba8e7a819";//插屏
    private final static String placement_insert2 = "";
    private final static String placement_reward1 = "cba0071602db6d5e";
    private final static String placement_reward2 = placement_reward1;
    /**
     * Written by either interstitial's onAdDisplayFailed and read later by the Runnable it posts
     * to the GL thread.
     */
    private int failedCode;


    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AppLovinMaxSDK getInstance() {
        if (mInstace == null) {
            mInstace = new AppLovinMaxSDK();
        }
        return mInstace;
    }

    /**
     * Destroys the current banner on the UI thread; adView keeps referring to the destroyed view
     * until createBannerAd assigns a new one.
     */
    public static void HideBanner() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SpecialsBridge.maxAdViewDestroy(adView);
            }
        });
        Log.d(TAG, " HideBanner");
    }

    /**
     * Builds a fresh banner view on every call through createBannerAd.
     */
    public static void LoadBanner() {
        createBannerAd();
        Log.d(TAG, " LoadBanner");
    }

    /**
     * When no ad is ready this only starts a load and sends nothing to JavaScript, so the game
     * must call again once the load has finished.
     */
    public static void ShowInterstitialAdVideo() {
        Log.d(TAG, " ShowInterstitialAdVideo");

        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            interstitialAd.loadAd();
        }
    }

    /**
     * interstitialAd2 is assigned only in createInterstitialAd2, which init does not call, so that
     * method must have run before this one.
     */
    public static void ShowInterstitialAdVideo2() {
        Log.d(TAG, " ShowInterstitialAdVideo2");

        if (interstitialAd2.isReady()) {
            interstitialAd2.showAd();
        } else {
            interstitialAd2.loadAd();
        }
    }

    /**
     * When no ad is ready, JavaScript is told onNotAvailable on the GL thread and a new load
     * starts; the next call can show the ad once that load succeeds.
     */
    public static void ShowRewardVideo() {
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            mainActive.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onNotAvailable()");
                }
            });
            rewardedAd.loadAd();
        }

    }

    /**
     * rewardedAd2 is assigned only in createRewardedAd2, which init does not call, so that method
     * must have run before this one.
     */
    public static void ShowRewardVideo2() {

        if (rewardedAd2.isReady()) {
            rewardedAd2.showAd();
        } else {
            mainActive.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onNotAvailable()");
                }
            });
            rewardedAd2.loadAd();
        }
    }


    /**
     * Every call creates and adds another banner view; the one before it is destroyed as
     * HideBanner does. mainActive must already be set by init.
     */
    static void createBannerAd() {
        // Captured before the field is overwritten, so the UI Runnable below destroys the old
        // banner and not the new one.
        final MaxAdView previous = adView;

        // Bottom-aligned banner
        adView = new MaxAdView("d49d5cbb0d0ba04a", mainActive);
        // Of all these callbacks only a click is forwarded to JavaScript; loads, failures and
        // display events are ignored.
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // JavaScript must be evaluated on the Cocos GL thread, not on the thread that
                // delivers SDK callbacks.
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.bannerClick()");
                    }
                });
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        ViewGroup decorView = mainActive.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.BOTTOM;
        // Offsets the bottom-aligned, content-sized banner 100 pixels from the left edge.
        layoutParam.leftMargin = 100;

        adView.setLayoutParams(layoutParam);
        // The load starts before the view is attached; attaching happens later in the UI Runnable.
        adView.loadAd();
        adView.setGravity(Gravity.BOTTOM);

        // Destroying the old view and adding the new one in one UI-thread Runnable keeps that
        // order and performs the view changes on the thread that owns the view tree.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpecialsBridge.maxAdViewDestroy(previous);
                mainActive.addContentView(adView, layoutParam);
            }
        });

        Log.d(TAG, " bannerAd init");

    }

    /**
     * Builds the first interstitial, wires its revenue and lifecycle listeners, then starts the
     * first load; init calls it after createRewardedAd.
     */
    void createInterstitialAd() {
        Log.d(TAG, "createInterstitialAd:");

        // Create interstitial ad
        interstitialAd = new MaxInterstitialAd(placement_insert1, mainActive);
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {

                // Revenue is scaled by one million, so 0.0025 becomes 2500.0; the shared adValue
                // is overwritten whichever unit paid.
                adValue = ad.getRevenue() * 1000 * 1000;

                Log.d(TAG, "interstitialAd revenue: " + adValue);
            }
        });
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

                Log.d(TAG, "createInterstitialAd onAdLoaded: ");
                // Resets the backoff so the next failure waits 2 seconds again.
                retryAttempt_interstitial = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, final MaxError error) {
                retryAttempt_interstitial++;
                // Delay is 2 to the power of the attempt count, capped at 6: attempt 1 waits 2 s,
                // attempt 3 waits 8 s, and attempt 6 or later waits 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt_interstitial)));
                // A Handler built without a Looper binds to the current thread's Looper, so the
                // retry runs on the thread that delivered this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The MaxError is turned into text with its toString and placed inside the
                        // JavaScript string argument.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onLoadFail(\"" + error + "\")");
                    }
                });

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

                Log.d(TAG, " InterstitialAd onAdDisplayed");
                // The displayed ad's own revenue: its revenue callback may come after this one.
                final double displayedValue = ad.getRevenue() * 1000 * 1000;
                // The value is sent before the success call, so JavaScript has it when
                // onShowInterstitialAdSuccess runs.
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('" + displayedValue + "')");
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowInterstitialAdSuccess()");
                    }
                });

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // failedCode is stored in the shared instance field before the Runnable that reads
                // it is posted.
                failedCode = error.getCode();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail(\"" + failedCode + "\")");
                    }
                });
                // Interstitial ad failed to display; load the next ad.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Reloads at once so the next show call finds a ready ad, then tells JavaScript
                // the interstitial has closed.
                interstitialAd.loadAd();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShowEnd()");
                    }
                });
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, " InterstitialAd onAdClicked");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Interstitial clicks pass '2', while rewarded clicks pass "1", which lets
                        // JavaScript tell the ad kinds apart.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsClick('2')");
                    }
                });
            }
        });

        // Load the first ad
        interstitialAd.loadAd();
    }

    /**
     * Same flow as createInterstitialAd for the second unit, with its own retry counter; init does
     * not call it.
     */
    void createInterstitialAd2() {

        // Create interstitial ad
        interstitialAd2 = new MaxInterstitialAd(placement_insert2, mainActive);
        interstitialAd2.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {

                adValue = ad.getRevenue() * 1000 * 1000;

                Log.d(TAG, "interstitialAd revenue: " + adValue);
            }
        });
        interstitialAd2.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Resets only this unit's backoff; the first interstitial keeps its own counter.
                retryAttempt_interstitial2 = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, final MaxError error) {
                retryAttempt_interstitial2++;
                // Same capped doubling as the first interstitial: 2 s, 4 s, 8 s, up to 64 s from
                // the sixth straight failure.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt_interstitial2)));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd2.loadAd();
                    }
                }, delayMillis);
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onLoadFail(\"" + error + "\")");
                    }
                });

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

                Log.d(TAG, " InterstitialAd onAdDisplayed");
                // The displayed ad's own revenue: its revenue callback may come after this one.
                final double displayedValue = ad.getRevenue() * 1000 * 1000;
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('" + displayedValue + "')");
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowInterstitialAdSuccess()");
                    }
                });

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                failedCode = error.getCode();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail(\"" + failedCode + "\")");
                    }
                });
                // Interstitial ad failed to display; load the next ad.
                interstitialAd2.loadAd();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                interstitialAd2.loadAd();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShowEnd()");
                    }
                });
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, " InterstitialAd onAdClicked");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsClick('2')");
                    }
                });
            }
        });

        // Load the first ad
        interstitialAd2.loadAd();
    }

    /**
     * Consecutive load failures per unit; each is reset to zero by that unit's onAdLoaded.
     */
    private int retryAttempt_reward;
    private int retryAttempt_interstitial;
    private int retryAttempt_interstitial2;
    private int retryAttempt_reward2;
    private int retryAttempt_banner;

    /**
     * Builds the first rewarded unit, wires its listeners and starts the first load; init calls it
     * before the interstitial.
     */
    void createRewardedAd() {
        Log.d(TAG, "createRewardedAd:");

        // Create rewarded ad
        rewardedAd = MaxRewardedAd.getInstance(placement_reward1, mainActive);
        // Stores this ad's revenue in adValue, which onUserRewarded later sends to JavaScript.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                adValue = ad.getRevenue() * 1000 * 1000;

                Log.d(TAG, "rewardedAd revenue: " + adValue);
                Log.d(TAG, "rewardedAd revenue: " + ad.getRevenue());
            }
        });

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                Log.d(TAG, " onRewardedVideoStarted");
                // Read in the callback and captured as final locals so the GL-thread Runnable can
                // use them.
                final String networkName = ad.getNetworkName();
                final String placement = ad.getNetworkPlacement();

                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network name and placement are sent before adIsShow, so JavaScript has
                        // them when the show event arrives.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.set_id_ad_platform(\"" + networkName + "\")");
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.set_id_ad_space(\"" + placement + "\")");
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShow(\"1\")");
                    }
                });
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                Log.d(TAG, " onRewardedVideoCompleted");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // For rewarded ads the end-of-show signal is sent here; onAdHidden only
                        // reloads.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShowEnd(\"1\")");
                    }
                });

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG, "rewardedAd onAdLoaded");
                Log.d(TAG, " onAdLoaded getWaterfall():" + ad.getWaterfall());
                retryAttempt_reward = 0;
                // Marks that a rewarded load has succeeded and resets the retry budget.
                rewardAdReady = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, final MaxError error) {
                Log.d(TAG, " onAdLoadFailed error:" + error);
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onLoadFail(\"" + error + "\")");
                    }
                });

                // Retry after 30s, then after 120s, then give up
                retryAttempt_reward++;
                // Traced: the first failure makes the counter 1 and waits 30 s; the second makes
                // it 2 and waits 120 s; the third makes it 3 and returns without scheduling.
                int timeReloadAd = 30;
                if (retryAttempt_reward == 2) {
                    timeReloadAd = 120;
                }
                // JavaScript was already told onLoadFail above; past two attempts no retry is
                // scheduled, and this stays so for later failed loads until a success resets the
                // counter.
                if (retryAttempt_reward > 2) return;

                long delayMillis = TimeUnit.SECONDS.toMillis(timeReloadAd);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, delayMillis);

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
                // The error's waterfall info is logged and sent as text; a null value becomes the
                // string "null" through concatenation.
                MaxAdWaterfallInfo waterfall = error.getWaterfall();
                Log.d(TAG, " errDes:" + waterfall);
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail(\"" + waterfall + "\")");
                    }
                });
                // Rewarded ad failed to display; load the next ad.
                rewardedAd.loadAd();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Starts the next load; nothing is sent to JavaScript when the rewarded ad closes.
                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {

                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsClick(\"1\")");

                    }
                });
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
                Log.d(TAG, " onUserRewarded maxReward.getAmount()" + maxReward.getAmount());
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // adValue is read when the Runnable runs on the GL thread, so it holds the
                        // latest revenue reported by any unit by then.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('" + adValue + "')");
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowSuccess()");
                    }
                });
            }
        });

        // Load the first rewarded ad
        rewardedAd.loadAd();

    }

    /**
     * Second rewarded unit, built with the same id as the first; unlike createRewardedAd it
     * retries with capped doubling delays and sends no network details on start. init does not
     * call it.
     */
    void createRewardedAd2() {
        Log.d(TAG, "createRewardedAd2:");

        // Create rewarded ad
        rewardedAd2 = MaxRewardedAd.getInstance(placement_reward2, mainActive);
        // Writes the same shared adValue as every other unit.
        rewardedAd2.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                adValue = ad.getRevenue() * 1000 * 1000;
                Log.d(TAG, "rewardedAd revenue: " + adValue);
                Log.d(TAG, "rewardedAd revenue: " + ad.getRevenue());
            }
        });

        rewardedAd2.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                Log.d(TAG, " onRewardedVideoStarted");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only adIsShow is sent; no network name or placement is passed to
                        // JavaScript for this unit.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShow(\"1\")");
                    }
                });
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                Log.d(TAG, " onRewardedVideoCompleted");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsShowEnd(\"1\")");
                    }
                });

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG, "rewardedAd2 onAdLoaded2");
                retryAttempt_reward2 = 0;
                // Sets the second unit's public ready flag, which nothing here clears.
                rewardAdReady2 = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, final MaxError error) {
                Log.d(TAG, " onAdLoadFailed error:" + error);
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onLoadFail(\"" + error + "\")");
                    }
                });
                retryAttempt_reward2++;
                // Failure n waits 2 to the power of min(6, n) seconds: 2 s, 4 s, 8 s, and so on up
                // to 64 s; retries go on for as long as loads fail.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt_reward2)));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd2.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
                MaxAdWaterfallInfo waterfall = error.getWaterfall();
                Log.d(TAG, " errDes:" + waterfall);
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the waterfall text, as for the first rewarded unit.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowFail(\"" + waterfall + "\")");
                    }
                });
                // Rewarded ad failed to display; load the next ad.
                rewardedAd2.loadAd();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                rewardedAd2.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adIsClick(\"1\")");
                    }
                });
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
                Log.d(TAG, " onUserRewarded maxReward.getAmount()" + maxReward.getAmount());
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the shared adValue, then the success call, in that order on the GL
                        // thread.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.adValue('" + adValue + "')");
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.onShowSuccess()");
                    }
                });
            }
        });

        // Load the first rewarded ad
        rewardedAd2.loadAd();

    }


    /**
     * Order matters: the activity is stored first because every create method uses it, and the
     * mediation provider is set before initializeSdk. The two ad units are created right away,
     * without waiting for the initialization callback.
     */
    public void init(AppActivity mainActive) {

        Log.d(TAG, " init");
        AppLovinMaxSDK.mainActive = mainActive;
        AppLovinSdk.getInstance(mainActive).setMediationProvider("max");
        AppLovinSdk.initializeSdk(AppLovinMaxSDK.mainActive, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d(TAG, " initialized");
                // Only tells JavaScript the SDK is ready; ad creation does not depend on this
                // callback.
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.sdkInitSuccess_max()");
                    }
                });

            }
        });

        // Only the first rewarded and first interstitial units are created here; the second units
        // and the banner need their own calls.
        createRewardedAd();
        createInterstitialAd();

    }
}
