/*
 * Cocos game activity that starts the ad, attribution, sign-in and device-check bridges in
 * onCreate, and forwards lifecycle events to the bridges that take them. The bridges are reached
 * through getInstance or static calls, and this activity sets the order of their setup.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: it initialises every bridge before the script can call one, and
 * forwards the activity lifecycle to the bridges that have hooks for it.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppLovin first: the AdMob and TopOn fallbacks and the app-open ad need it.
        AppLovinMaxSDK.getInstance().init(this);
        // The AppLovin rewarded and interstitial ads are created only after its init has run.
        AppLovinMaxSDK.getInstance().createRewardedAd2();
        AppLovinMaxSDK.getInstance().createInterstitialAd2();
        AdMobSDK.getInstance().init(this);
        AdjoeSDK.getInstance().init(this);
        InstallReferrer.getInstance().init(this);
        IronSourceSDK.getInstance().init(this);
        IronSourceOfferwallSDK.getInstance().init(this);
        RootChecker.getInstance().init(this);
        TapjoySDK.getInstance().init(this);
        ToponSDK.getInstance().init(this);
        // The TopOn interstitial is likewise created only after TopOn's init.
        ToponSDK.getInstance().createInterstitialAd();
        AppsFlyerSDK.getInstance().init(this);
        // GoogleSign is called in this order: init with the activity, then its onCreate hook.
        GoogleSign.init(this);
        GoogleSign.onCreate();
        // Constructed only for its side effects; the instance is not kept.
        new AppLovinMaxKaiPingSdk(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSign.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdMobSDK.getInstance().onPause();
        IronSourceSDK.onPause();
        IronSourceOfferwallSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobSDK.getInstance().onResume();
        AdjoeSDK.getInstance().onResume();
        // Each resume also asks for a payout and for rewards, besides forwarding the lifecycle
        // event.
        AdjoeSDK.getInstance().doPayout();
        AdjoeSDK.getInstance().requestRewards();
        IronSourceSDK.onResume();
        IronSourceOfferwallSDK.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // AdMob is released before super.onDestroy tears down the activity.
        AdMobSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to GoogleSign unfiltered.
        GoogleSign.onActivityResult(requestCode, resultCode, data);
    }
}
