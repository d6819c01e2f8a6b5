/*
 * Wraps the Adjoe offerwall SDK for the Cocos2d-x JavaScript layer. init stores the activity and
 * registers the offerwall open and close listener. sdkInit then initialises Adjoe with a user id
 * and fixed acquisition parameters, and reports success or failure to JavaScript on the GL thread.
 * Once Adjoe is ready, ShowOfferwall opens the wall through safedkStartActivity, doPayout passes
 * paid-out coins to JavaScript, and requestRewards only logs balances. onResume retries
 * initialisation for the stored user id whenever Adjoe reports it is not initialised.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import io.adjoe.sdk.Adjoe;
import io.adjoe.sdk.AdjoeException;
import io.adjoe.sdk.AdjoeInitialisationListener;
import io.adjoe.sdk.AdjoeNotInitializedException;
import io.adjoe.sdk.AdjoeOfferwallListener;
import io.adjoe.sdk.AdjoeParams;
import io.adjoe.sdk.AdjoePayoutError;
import io.adjoe.sdk.AdjoePayoutListener;
import io.adjoe.sdk.AdjoeRewardListener;
import io.adjoe.sdk.AdjoeRewardResponse;
import io.adjoe.sdk.AdjoeRewardResponseError;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdjoeSDK {

    private static AdjoeSDK mInstace = null;
    private static final String TAG = AdjoeSDK.class.getSimpleName();
    /**
     * Set by init; sdkInit, ShowOfferwall, doPayout and requestRewards all pass it to Adjoe, so
     * init has to run first.
     */
    private static AppActivity mainActive;
    private static final String key = "YOUR_ADJOE_SDK_HASH"; // 放自己的
    /**
     * Stays empty until sdkInit stores a uid; onResume skips re-initialisation while it is empty.
     */
    private static String user_id = "";
    public void init(AppActivity activity){
        Log.d(TAG, " init"  );
        mainActive = activity;

        // On close, JavaScript receives showReward(0), the same call doPayout makes with a real
        // coin count. On open, it receives jifenqingSuc.
        Adjoe.setOfferwallListener(new AdjoeOfferwallListener() {
            @Override
            public void onOfferwallClosed(String type) {
                Log.d(TAG, "Offerwall of type '" + type + "' was closed");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "开始回调");
                        Cocos2dxJavascriptJavaBridge.evalString("window.TapjoySDK.showReward("+ "0"+")");
                    }
                });
            }
            @Override
            public void onOfferwallOpened(String type) {
                Log.d(TAG, "Offerwall of type '" + type + "' was opened");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.jifenqingSuc()");
                    }
                });
            }
        });

        if (Adjoe.isAdjoeProcess()) {
            return;
        }


    }
    public static AdjoeSDK getInstance() {
        if (mInstace == null) {
            mInstace = new AdjoeSDK();
        }
        return mInstace;
    }

    /**
     * Stores uid before calling Adjoe.init, so onResume can retry with it even if this attempt
     * fails. The AdjoeParams are fixed literals sent unchanged on every call.
     */
    public static void sdkInit(String uid){
        user_id = uid;
        AdjoeParams adjoeParams = new AdjoeParams.Builder()
                .setUaNetwork("network")
                .setUaChannel("channel")
                .setUaSubPublisherCleartext("SubPublisherCleartext")
                .setUaSubPublisherEncrypted("SubPublisherEncrypted")
                .setPlacement("offwall")
                .build();
        final Adjoe.Options options = new Adjoe.Options();
        Log.d(TAG, "sdkInit userid:" +uid );
        options.setUserId(uid);
        options.setParams(adjoeParams);
        Adjoe.init(mainActive, key, options, new AdjoeInitialisationListener() {

            @Override
            public void onInitialisationFinished() {
                Log.d(TAG, " the adjoe SDK was initialized successfully");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.setAdjoeOfferwallInit()");
                    }
                });

            }

            @Override
            public void onInitialisationError(final Exception exception) {
                Log.d(TAG, " an error occurred while initializing the adjoe SDK"+exception);

                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exception is turned into text by string concatenation, which uses
                        // its toString, and passed as one double-quoted argument.
                        Cocos2dxJavascriptJavaBridge.evalString("window.ADSDK.AdjoelInitFail(\""+exception+"\")");
                    }
                });
            }
        });

    }
    public static void ShowOfferwall(){
        try {
            // When Adjoe is not ready, getOfferwallIntent throws and the catch below makes the
            // whole call a no-op, with no message sent to JavaScript.
            Intent offerwallIntent = Adjoe.getOfferwallIntent(mainActive);
            safedkStartActivity(mainActive, offerwallIntent);
        } catch (AdjoeException e) {
            // Adjoe was not initialized yet
        }
    }
    /**
     * Each executed payout sends its coin count to JavaScript, for example 250 coins gives
     * window.TapjoySDK.showReward(250). A payout error is only logged by its reason code, so
     * JavaScript hears nothing.
     */
    public void doPayout(){
        try {
            Adjoe.doPayout(mainActive, new AdjoePayoutListener() {
                @Override
                public void onPayoutExecuted(final int coins) {

                     Log.d(TAG, " successfully:" + coins );
                    final String msgStr = "" + coins;
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "开始回调");
                            Cocos2dxJavascriptJavaBridge.evalString("window.TapjoySDK.showReward("+ msgStr+")");
                        }
                    });


                }

                @Override
                public void onPayoutError(AdjoePayoutError adjoePayoutError) {
                    int reason = adjoePayoutError.getReason();
                    Log.d(TAG, " reason:" + reason );
                }
            });
        } catch (AdjoeNotInitializedException e) {
            // Adjoe was not initialized yet
        }
    }
    /**
     * Fetches reward, payable and spent coin counts but only logs them; nothing from this method
     * reaches JavaScript.
     */
    public void requestRewards(){
        try {
            Adjoe.requestRewards(mainActive, new AdjoeRewardListener() {
                @Override
                public void onUserReceivesReward(AdjoeRewardResponse adjoeRewardResponse) {
                    int reward = adjoeRewardResponse.getReward();
                    int availableForPayout = adjoeRewardResponse.getAvailablePayoutCoins();
                    int alreadySpentCoins = adjoeRewardResponse.getAlreadySpentCoins();
                    Log.d(TAG, "reward "+reward+" availableForPayout "+availableForPayout+" alreadySpentCoins "+alreadySpentCoins);
                }

                @Override
                public void onUserReceivesRewardError(AdjoeRewardResponseError adjoeRewardResponseError) {
                    if(adjoeRewardResponseError.getException() != null){
                        adjoeRewardResponseError.getException().printStackTrace();
                    }

                }
            });
        } catch (AdjoeNotInitializedException e) {
            // Adjoe was not initialized yet
        }

    }
    public void onResume() {
        Log.d(TAG, " onResume"  );
        // Retries only when sdkInit has stored a non-empty uid and Adjoe reports it is not
        // initialised. A failed initialisation is therefore attempted again on every resume.
        if(!"".equals(user_id)) {
            if (!Adjoe.isInitialized()) {
                AdjoeSDK.sdkInit(user_id);
            }
        }
    }

    // Starts the activity through SafeDK so the ad click is recorded.
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns before the click is recorded or any activity starts.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

}
