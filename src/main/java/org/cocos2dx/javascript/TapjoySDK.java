/*
 * Connects a Cocos2d-x game to the Tapjoy SDK and reports earned currency back to its JavaScript
 * layer. `init` stores the activity in static state, and `cocosInit` and `Placement` both pass
 * that activity to Tapjoy, so `init` has to run first. `cocosInit` connects with a user id and
 * logging enabled. `Placement` sets privacy flags, requests the placement named by `adid`, shows
 * it as soon as content is ready, and forwards currency earnings to `window.TapjoySDK.showReward`.
 * Dismissing content triggers `getBalance`, whose result is only logged.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TapjoySDK {

    private static final String TAG = TapjoySDK.class.getSimpleName();
    private static TapjoySDK mInstace;
    /**
     * Set by `init` and read by every static method here; it stays null until `init` runs.
     */
    private static AppActivity mainActive;

    private static final String sdk_key = "YOUR_TAPJOY_SDK_KEY";

    /**
     * Starts as "true" and is replaced by the id passed to `cocosInit`, which sends it as the
     * `TJC_OPTION_USER_ID` connect flag.
     */
    public static String UserId = "true";
    /**
     * Placement name that `Placement` passes to `Tapjoy.getPlacement`.
     */
    public static String adid = "offer";
    /**
     * Each call reapplies the privacy settings, builds fresh listeners and requests content anew,
     * so calling it twice makes two independent requests.
     */
    public static void Placement(){
        TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();
        privacyPolicy.setSubjectToGDPR(true);
        privacyPolicy.setUserConsent("1");

        privacyPolicy.setBelowConsentAge(true);

        // Passes a fixed US privacy string to the SDK's privacy policy object.
        privacyPolicy.setUSPrivacy("1YYY");

        Tapjoy.setActivity(mainActive);

        TJPlacementListener placementListener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {

                // A successful request with no content available is only logged; nothing retries
                // here.
                if (!placement.isContentAvailable()) {
                    Log.d(TAG, "Placement no ready");
                }
                Log.d(TAG, "Placement onRequestSuccess");
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                 Log.d(TAG, "Placement onRequestFailure");
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                // Shows content the moment it is ready, so the game never has to call show itself.
                if (placement.isContentReady()) {
                    placement.showContent();
                }
                Log.d(TAG, "Placement onContentReady");
            }

            @Override
            public void onContentShow(TJPlacement placement) {

                Log.d(TAG, "Placement onContentShow");
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                // The user has dismissed the content
                Log.d(TAG, "Placement onContentDismiss");
                // Queries the balance after each dismissal; the listener only logs the result and
                // sends nothing to JavaScript.
                TapjoySDK.getBalance();
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                Log.d(TAG, "Placement onPurchaseRequest");
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                Log.d(TAG, "Placement onRewardRequest");
            }

            @Override
            public void onClick(TJPlacement placement) {
                Log.d(TAG, "Placement onClick");
            }
        };

        TJPlacement placement = Tapjoy.getPlacement(adid, placementListener);

        TJEarnedCurrencyListener mEarnedCurrencyListener = new TJEarnedCurrencyListener(){
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {
                Log.d(TAG, currencyName+"===="+amount);
                // The amount goes unquoted into the script, so an amount of 50 yields
                // `window.TapjoySDK.showReward(50)`.
                final String jniStr = amount+"";
                // Posts the script to the game's GL thread instead of running it on the SDK
                // callback thread.
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.TapjoySDK.showReward("+jniStr+")");
                    }
                });
            }
        };
        // Each `Placement` call installs a new listener, replacing the one from the previous call.
        Tapjoy.setEarnedCurrencyListener(mEarnedCurrencyListener);


        // Without a completed connect, the placement is created but never requested.
        if (Tapjoy.isConnected()) {

            placement.requestContent();
        } else{
            Log.d(TAG, "Tapjoy SDK must finish connecting before requesting content.");
        }

    }

    /**
     * Requires `init` to have set `mainActive`; the connect result is only logged, so callers
     * learn of success only through `Tapjoy.isConnected`.
     */
    public static void cocosInit(String userId){

        UserId = userId;


        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
         connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        connectFlags.put("TJC_OPTION_USER_ID", UserId);

        Tapjoy.connect(mainActive, sdk_key, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Log.d(TAG, "Placement init onConnectSuccess");
            }

            @Override
            public void onConnectFailure() {
                onConnectCleanup();
                Log.d(TAG, "Placement init onConnectFailure");
            }

            private void onConnectCleanup() {
            }
        });
    }

    public static void getBalance(){
        TJGetCurrencyBalanceListener mCurrencyBalanceListener = new TJGetCurrencyBalanceListener(){
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                Log.i(TAG, "getCurrencyBalance returned " + currencyName + ":" + balance);
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
                Log.i("Tapjoy", "getCurrencyBalance error: " + error);
            }
        };

        Tapjoy.getCurrencyBalance(mCurrencyBalanceListener);
    }

    /**
     * Creates the instance on first use; it holds no state of its own, because all fields are
     * static.
     */
    static public TapjoySDK getInstance() {
        if (mInstace == null) {
            mInstace = new TapjoySDK();
        }
        return mInstace;
    }

    /**
     * Must run before `cocosInit` or `Placement`.
     */
    public void init(AppActivity act) {
        mainActive = act;
    }

}
