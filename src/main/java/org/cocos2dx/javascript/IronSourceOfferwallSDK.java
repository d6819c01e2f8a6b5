/*
 * Sets up the IronSource offerwall for one user and relays its events to JS. The instance from
 * getInstance must receive the activity through init before sdkInit runs. sdkInit stores the user
 * ID, attaches the package name as a custom offerwall parameter, initialises the SDK with the app
 * key and registers the listener. When the offerwall becomes available JS is told it is ready, and
 * each close triggers a reward callback with the argument 0; credit events are only logged.
 * onPause and onResume forward the activity lifecycle to the SDK.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IronSourceOfferwallSDK {
    private static final String TAG = "IronSourceOfferwallSDK";
    private static IronSourceOfferwallSDK mInstace = null;
    private static AppActivity mainActive = null;

    private static String appKey  = "YOUR_IRONSOURCE_OFFERWALL_APP_KEY";
    private static String placement = "DefaultOfferWall";
    private static String user_id = "";


    public IronSourceOfferwallSDK(){

    }

    /**
     * Shows the offerwall without checking availability; a failure arrives in
     * onOfferwallShowFailed and is only logged.
     */
    public static void ShowOfferwall() {
        Log.d(TAG, "ShowOfferwall");
        IronSource.showOfferwall();
    }
    public static IronSourceOfferwallSDK getInstance(){
        if(mInstace==null){
            mInstace =new IronSourceOfferwallSDK();
        }
        return mInstace;
    }

    public static void sdkInit(final String id){
        user_id = id;
        Map<String, String> offerwallCustomParams = new HashMap<String, String>();
        // The package name is attached as a custom parameter before IronSource.init below.
        offerwallCustomParams.put("packageName", mainActive.getPackageName());
        SupersonicConfig.getConfigObj().setOfferwallCustomParams(offerwallCustomParams);
        IronSource.setUserId(user_id);

        IronSource.init(mainActive, appKey);

        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallAvailable(boolean available) {
                Log.d(TAG, "onOfferwallAvailable b = " + available);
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
                // Credit counts are logged but not forwarded to JS.
                Log.d(TAG, "onOfferwallAdCredited " + credits+"-" + totalCredits+"-" + totalCreditsFlag);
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
                        Log.d(TAG,"开始回调");
                        // Every close reports 0 to JS, whatever was credited.
                        Cocos2dxJavascriptJavaBridge.evalString("window.TapjoySDK.showReward_IronSource(0)");
                    }});
            }

        });

    }
    public void init(AppActivity activity) {
        mainActive = activity;
    }

    public void onPause(){
        IronSource.onPause(mainActive);
    }

    public void onResume(){
        IronSource.onResume(mainActive);
    }


}
