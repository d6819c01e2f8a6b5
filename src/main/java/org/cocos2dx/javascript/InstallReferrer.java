/*
 * Reads the Play install referrer once and forwards it to JS. The instance method init stores the
 * activity in a static field. initReferrerClient then builds the client and opens the connection,
 * and only an OK setup result leads to getInstallReferrer. That method caches the referrer, posts
 * it to window.TempmpSDK.setInstallReferrer on the GL thread and closes the connection.
 * getReferrer returns the cached value, which stays empty until that path succeeds.
 */
package org.cocos2dx.javascript;

import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class InstallReferrer {
    private static InstallReferrer mInstace = null;
    private static InstallReferrerClient referrerClient;
    private static AppActivity mainActive = null;
    private static final String TAG = "InstallReferrer";

    /**
     * Empty string until a referrer has been read.
     */
    private static String mreferrerUrl ="";
    public InstallReferrer(){

    }

    // Escapes a value for use inside a JS string literal
    private static String jsEscape(String value) {
        // Backslashes are escaped first so later escapes are not doubled; single quotes matter
        // here because the value is wrapped in single quotes in the JS call.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void getInstallReferrer() throws RemoteException {
        // Needs a connected client, so it is only called from the OK branch of the setup listener.
        String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
        mreferrerUrl=referrerUrl;
        Log.d(TAG, "referrerUrl =" + referrerUrl);

        //把referrer 传给js
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "setInstallReferrer");
                Cocos2dxJavascriptJavaBridge.evalString("window.TempmpSDK.setInstallReferrer('"+jsEscape(referrerUrl)+"')");
            }});

        // The connection is closed after the JS call is queued; the Runnable uses the captured
        // string, not the client.
        referrerClient.endConnection();
    }


    public static InstallReferrer getInstance(){
        if(mInstace==null){
            mInstace =new InstallReferrer();
        }
        return mInstace;
    }

    public static String getReferrer(){
        return mreferrerUrl;
    }

    /**
     * Needs mainActive from init; the setup result arrives later in the listener, not on return.
     */
    public static void initReferrerClient() {
        Log.d(TAG, "initReferrerClient:");
        referrerClient  = InstallReferrerClient.newBuilder(mainActive).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        // Connection established
                        Log.d(TAG, "InstallReferrerResponse.OK");
                        try {
                            getInstallReferrer();
                        } catch (RemoteException e) {
                            // After a RemoteException the cached referrer stays empty and JS is
                            // not called.
                            e.printStackTrace();
                        }
                        break;
                    // The remaining outcomes only log, so JS never receives a referrer in those
                    // cases.
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.d(TAG, "InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection could not be established
                        Log.d(TAG, "InstallReferrerResponse.SERVICE_UNAVAILABLE");
                        break;
                }
            }
            @Override
            public void onInstallReferrerServiceDisconnected() {
                //when the service is disconnected, this block may be called
                Log.d(TAG, "ServiceDisconnected");
            }
        });
    }

    /**
     * An instance method that sets the static activity every static method here relies on.
     */
    public void init(AppActivity activity) {
        Log.d(TAG, " init start");
        mainActive = activity;
    }
}
