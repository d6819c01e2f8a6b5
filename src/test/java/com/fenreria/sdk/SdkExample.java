/*
 * Runs the SDK from init to a shown rewarded video under Robolectric. It only prints and asserts
 * nothing. Each step waits in run until the listener has printed, so the output shows the test's
 * own steps and the AdListener calls in the order they happen. heard is the state that paces those
 * steps: print sets it and run clears it.
 */
package com.fenreria.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fenreria.sdk.launch.AdError;
import com.fenreria.sdk.launch.AdInstance;
import com.fenreria.sdk.launch.HostConfig;
import com.fenreria.sdk.launch.InitConfig;
import com.fenreria.sdk.launch.SdkContext;
import com.fenreria.sdk.launch.SdkState;
import com.fenreria.sdk.loader.AdListener;
import com.fenreria.sdk.loader.AdRegistry;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;

import fenreria.server.SdkServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The SDK's example: starts the stand-in server, points the SDK at it, starts the SDK with the
 * app key and secret (-Dapp.key, -Dapp.secret), loads the rewarded video unit (-Dunit, else
 * rv_demo_1001) and shows it, playing the video decoder's part (prepared, a click, completed,
 * back). It prints the AdListener calls and what the server got.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Set by print, cleared by run.
     */
    private boolean heard;

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Registers a package under this name in the package manager before init.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Sends the SDK's HTTP traffic to the local server.
        HostConfig.getInstance().setOverride(app, "http", server.getHost());
        System.out.println("server at " + server.getHost());
        // Without the system properties, the demo key and secret are used. The init callback
        // prints the advertiser id and the rewarded unit ids from SdkState.
        SdkContext.init(app, new InitConfig(System.getProperty("app.key", "demo-app"),
                System.getProperty("app.secret", "demo-secret")), () -> System.out.println("onInitialized: advertising id "
                + SdkState.getInstance().advertiserId + ", rewarded units "
                + Arrays.toString(SdkState.getInstance().unitInfo.getRewardedVideoWids())));

        // Gives AdRegistry a started activity.
        AdRegistry.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        AdRegistry ad = AdRegistry.getInstance(System.getProperty("unit", "rv_demo_1001"));
        ad.setListener(new AdListener() {
            public void onShowError(AdInstance a, AdError e) { print("onShowError " + e + " (load failed)"); }
            public void onLoaded(AdInstance a) { print("onLoaded (playing)"); }
            public void onShown(AdInstance a) { print("onShown (loaded)"); }
            public void onClosed(AdInstance a) { print("onClosed (clicked)"); }
            public void onDismissed(AdInstance a) { print("onDismissed (closed)"); }
            public void onLoadError(AdInstance a, AdError e) { print("onLoadError " + e + " (show failed)"); }
        });
        System.out.println("loadAd()");
        ad.loadAd();
        // Waits up to 5 s for the first listener call after loadAd.
        run(() -> heard);
        System.out.println("isReady() " + ad.isReady() + "; show(\"home\")");
        ad.show("home");
        // If show started no activity, the player steps are skipped and only the server's requests
        // are printed.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            // Builds the started intent into the player activity and runs it through setup.
            ActivityController<RewardedVideoCacheActivity> player = Robolectric.buildActivity(
                    RewardedVideoCacheActivity.class, started).setup();
            // The VideoView is taken as the first child of the content view.
            VideoView video = (VideoView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
            ShadowVideoView decoder = shadowOf(video);
            System.out.println("playing " + decoder.getVideoURIString());
            // Calls the prepared listener with a null player, in place of the decoder being ready.
            decoder.getOnPreparedListener().onPrepared(null);
            run(() -> heard);
            System.out.println("click");
            video.performClick();
            run(() -> heard);
            // Prints the next activity the player started after the click, or null if it started
            // none.
            System.out.println("opened " + shadowOf(player.get()).getNextStartedActivity());
            decoder.getOnCompletionListener().onCompletion(null);
            System.out.println("completed; back");
            // Back, then the lifecycle through to destroy, after which the player's listener calls
            // can arrive.
            player.get().onBackPressed();
            player.pause().stop().destroy();
            run(() -> heard);
        }
        // Waits for at least five reports to /v1/log and then prints whatever arrived, even if
        // fewer did.
        run(() -> server.requests("/v1/log").size() >= 5);
        for (SdkServer.Request r : server.requests()) {
            // The query is printed only when there is one.
            System.out.println("server got " + r.method + " " + r.path + (r.query != null ? "?" + r.query : "") + " " + r.body);
        }
        server.stop();
    }

    private void print(String call) {
        System.out.println("  " + call);
        heard = true;
    }

    /** Runs the main looper (its clock too) until the condition holds, at most 5 s. */
    private void run(BooleanSupplier until) throws InterruptedException {
        // Up to 500 rounds. Each one moves the looper clock on by 20 ms and sleeps 10 ms so
        // background threads can run, and the loop stops as soon as the condition holds.
        for (int i = 0; i < 500 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Cleared even on timeout, so the next wait waits for a new call.
        heard = false;
    }
}
