/*
 * Fetches the remote SDK configuration and retries with growing delays until a request succeeds.
 * loadRemoteConfig sends the request. On failure it raises retryCount, sets a timer through
 * scheduleRetry and registers a connectivity receiver. On success it stores the config, copies its
 * fields into SdkState, clears the retry state, unregisters the receiver and calls the Listener.
 * pendingRequest, retryTimer and remoteConfig together decide whether a new attempt may start:
 * tryLoad and retryOnResume return early once a config is held or a request is in flight.
 */
package com.fenreria.sdk.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.fenreria.sdk.Disposable;
import com.fenreria.sdk.EventReporter;
import com.fenreria.sdk.InitApi;
import com.fenreria.sdk.NetworkUtil;
import com.fenreria.sdk.ReportEvent;
import com.fenreria.sdk.RequestCallback;
import com.fenreria.sdk.SdkConfig;
import com.fenreria.sdk.SdkInitResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

class AdLoader {

    private final InitConfig config;
    private final Listener listener;
    private final Context context;
    /**
     * Non-null only while a request is in flight; both callbacks clear it, and isLoading reads it.
     */
    private Disposable pendingRequest;
    /**
     * Set only by a successful response and never cleared here, so once it is non-null every load
     * path stops early.
     */
    private SdkConfig remoteConfig;
    /**
     * Counts failures since the last success or reset, and sets the delay used by scheduleRetry.
     */
    private int retryCount = 0;
    /**
     * The single pending backoff timer, or null; onRetryTimer clears it when it fires.
     */
    private io.reactivex.disposables.Disposable retryTimer;
    private final Object lock = new Object();
    /**
     * Guarded by lock so that repeated failures register the receiver at most once.
     */
    private boolean receiverRegistered = false;
    /**
     * When the network comes back while the app is in the foreground, and no config is held or
     * loading, this starts a load at once instead of waiting for the backoff timer.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtil.isConnected(context)) {
                    AppLifecycle lifecycle = SdkContext.getInstance().getLifecycle();
                    if (lifecycle != null && lifecycle.isForeground() && !hasRemoteConfig() && !isLoading()) {
                        tryLoad();
                    }
                }
            }
        }
    };

    AdLoader(Context context, InitConfig config, Listener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    SdkConfig getRemoteConfig() {
        return remoteConfig;
    }

    boolean hasRemoteConfig() {
        return remoteConfig != null;
    }

    /**
     * Clears the reference before loading, because retryOnResume treats a non-null retryTimer as a
     * retry that is still pending.
     */
    private void onRetryTimer(Long e) {
        retryTimer = null;
        loadRemoteConfig();
    }

    private boolean isLoading() {
        return pendingRequest != null;
    }

    void loadRemoteConfig() {
        // 正在加载中, 直接返回
        if (pendingRequest != null) {
            return;
        }

        // The returned handle is kept, so a second call made while this request runs returns at
        // the check above.
        pendingRequest = InitApi.request(
                config.getAppKey(),
                config.getAppSecret(),
                SdkState.getInstance().advertiserId,
                new RequestCallback<SdkConfig>() {
                    @Override
                    public void onFailure(int code, String message, String extra) {
                        Logger2.log("FenreRia", "init failed: " + code + ", " + extra);
                        // Cleared first so that the later timer-driven loadRemoteConfig is not
                        // blocked by the in-flight check.
                        pendingRequest = null;
                        // Incremented before scheduling, so the first failure waits 1*1*10 = 10
                        // seconds and the third waits 3*3*10 = 90 seconds.
                        retryCount++;
                        scheduleRetry();
                        registerReceiver();

                        EventReporter.report(
                                new ReportEvent[]{new SdkInitResponse(false, code, message, extra)}
                        );
                    }

                    @Override
                    public void onSuccess(SdkConfig response) {
                        pendingRequest = null;
                        // Stored before the listener runs, so onReady and any report-URL lookup
                        // already see the config.
                        remoteConfig = response;
                        resetRetry();
                        unregisterReceiver();

                        // Copies response fields into the shared SdkState singleton, where other
                        // code reads them.
                        UserIdStore.save(context, response.getUid());
                        SdkState.getInstance().publisherFlag = response.getPublisherFlag();
                        SdkState.getInstance().interstitialSkipTime = response.getInterstitialSkipTime();
                        SdkState.getInstance().unitInfo = response.getStyleWids();
                        SdkState.getInstance().featureConfig = response.getFeatureConfig();
                        SdkState.getInstance().apiHost = response.getApiHost();
                        listener.onReady();

                        EventReporter.report(
                                new ReportEvent[]{new SdkInitResponse(true, 0, null, null)}
                        );
                    }
                }
        );
    }

    void scheduleRetry() {
        if (retryTimer != null) {
            retryTimer.dispose();
        }

        // quadratic backoff: 0, 10, 40, 90... seconds
        int second = (int) Math.pow(retryCount, 2) * 10;

        String message = "start register timer, delay: " + second + " seconds.";

        if (second > 0) {
            // Any earlier timer was disposed above, so only one retry is ever pending.
            // On the main thread, as the request callbacks are.
            retryTimer = io.reactivex.Observable.timer(second, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(this::onRetryTimer);
        } else {
            // A zero delay means no failure has happened since the last reset, as in tryLoad or a
            // foreground event after a background reset, so the load starts at once.
            loadRemoteConfig();
        }
    }

    /**
     * Called on success, on background and from tryLoad; disposing the timer keeps an old backoff
     * retry from firing later.
     */
    void resetRetry() {
        retryCount = 0;
        if (retryTimer != null) {
            retryTimer.dispose();
            retryTimer = null;
        }
    }

    void retryOnResume() {
        // 若目前有广告, 正在加载或者正在重试, 直接返回
        if (remoteConfig != null || isLoading() || retryTimer != null) {
            return;
        }
        // The runnable is posted to the main looper after 200 ms. tryLoad checks the conditions
        // again, since a load may have started in between.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tryLoad();
            }
        }, 200);

    }

    private synchronized void tryLoad() {
        if (hasRemoteConfig() || isLoading()) {
            return;
        }
        // Resetting first drops a pending retry timer and puts the count at 0, so scheduleRetry
        // loads immediately.
        resetRetry();
        scheduleRetry();
    }

    private void registerReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                return;
            }
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                context.unregisterReceiver(connectivityReceiver);
            }
        }
    }

    /**
     * Called after a successful load, once SdkState has been filled from the response.
     */
    interface Listener {
        void onReady();
    }

}
