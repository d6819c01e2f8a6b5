/*
 * Runs SDK start-up. start records version fields, looks up the advertising id on an I/O thread,
 * installs the event-report provider and listens for foreground and background events. When the id
 * lookup ends, onLoaded runs on the main thread: it sets up the in-app browser, marks the instance
 * initialized and asks the AdLoader for the remote config. The loader then calls onReady, which
 * logs the unit ids and notifies the InitCallback. The report provider reads the loader's config
 * on each call, so report URLs stay null until the config arrives.
 */
package com.fenreria.sdk.launch;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenreria.sdk.EventReporter;
import com.fenreria.sdk.HashUtil;
import com.fenreria.sdk.InAppBrowser;
import com.fenreria.sdk.Prefs;
import com.fenreria.sdk.RandomUtil;
import com.fenreria.sdk.ReportEvent;
import com.fenreria.sdk.SdkConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class SdkInitializer implements AdLoader.Listener {

    private final Application application;
    private final AdLoader loader;
    private final InitCallback callback;
    /**
     * Set only in onLoaded. Until then, foreground and resume events skip retries, because the
     * advertiser id that the request sends is not known yet.
     */
    private boolean initialized = false;

    SdkInitializer(Application application, InitConfig config, InitCallback callback) {
        this.application = application;
        this.callback = callback;
        // The loader keeps this instance as its Listener, so onReady runs after each successful
        // config load.
        this.loader = new AdLoader(application, config, this);
    }

    /**
     * Logs build constants and device fields at info level. It runs after the advertiser id is
     * set, so the GAID line shows the new value.
     */
    private static void logBuildInfo(Context context) {
        StringBuilder str = new StringBuilder();
        str.append("[FenreRia SDK]");
        str.append("\n");
        str.append("======Build Info======");
        str.append("\n");
        str.append("Version: ");
        str.append("0.14.5");
        str.append("\n");
        str.append("Time: ");
        str.append("2022-08-12 15:33:54");
        str.append("\n");
        str.append("Commit: ");
        str.append("e7e47ce");
        str.append("\n");
        str.append("======Device Info======");
        str.append("\n");
        str.append("OS: ");
        str.append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        str.append("\n");
        str.append("Manufacturer: ");
        str.append(Build.MANUFACTURER);
        str.append("\n");
        str.append("Model: ");
        str.append(Build.MODEL);
        str.append("\n");
        str.append("GAID: ").append(SdkState.getInstance().advertiserId);
        Log.i("FenreRia", str.toString());
    }

    /**
     * Fetches the GAID before init continues; an empty id is stored when it can't be read.
     */
    private static void fetchAdvertisingId(Context context, ObservableEmitter<Boolean> emitter) {
        // Puts the previously saved id into SdkState first; that value holds until the lookup
        // below overwrites it.
        SdkState.getInstance().advertiserId = Prefs.getString(context, "advertiser_id", null);
        // A user id is read and saved only when none is stored; a null read leaves the store
        // unchanged.
        if (TextUtils.isEmpty(UserIdStore.get(context))) {
            String uid = UserIdReader.read(context);
            if (uid != null) UserIdStore.save(context, uid);
        }

        AdvertisingIdClient.Info info = null;
        try {
            // This is a blocking call, hence the I/O scheduler; any exception leaves info null.
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup stores the empty string, which replaces any id saved earlier.
        String advertiserId = info != null ? info.getId() : "";
        SdkState.getInstance().advertiserId = advertiserId;
        Prefs.putString(context, "advertiser_id", advertiserId);
        logBuildInfo(context);
        // Emits TRUE even when the id lookup failed, so onLoaded still starts the config load.
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * The Boolean is ignored; it only signals that the id step has finished.
     */
    private void onLoaded(Boolean success) {
        InAppBrowser.init(application);
        initialized = true;
        loader.loadRemoteConfig();
    }

    /**
     * Hashes the path joined with the secret: path "/a" and key "k" hash the input "/ak".
     */
    private static String signUrl(String path, String key) {
        return HashUtil.hash(path + key);
    }

    private void startInit() {
        // record sdk and os versions
        SdkState.getInstance().sdkVersion = "0.14.5";
        // For an Android release of "12" this gives "android_12".
        SdkState.getInstance().osVersion = "android" + "_" + Build.VERSION.RELEASE;
        final Context app = application.getApplicationContext();
        // The id lookup runs on a background scheduler and onLoaded on the main thread.
        Observable.<Boolean>create(emitter -> fetchAdvertisingId(app, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoaded);
    }

    /**
     * Logs only the unit lists the response supplied and skips null arrays; a null unitInfo leaves
     * just the user id.
     */
    private static void logInitSuccess(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("[FenreRia SDK]");
        builder.append("\n");
        builder.append("========== INITIALIZATION SUCCESS ==========");
        builder.append("\n");
        builder.append("======User Info======");
        builder.append("\n");
        builder.append("UserId: ");
        builder.append(UserIdStore.get(context));
        builder.append("\n");
        builder.append("======Unit Info======");
        if (SdkState.getInstance().unitInfo != null) {
            if (SdkState.getInstance().unitInfo.getFloatIconWids() != null) {
                builder.append("\n");
                builder.append("Interactives: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getFloatIconWids()));
            }
            if (SdkState.getInstance().unitInfo.getPopupBannerWids() != null) {
                builder.append("\n");
                builder.append("PopupBanners: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getPopupBannerWids()));
            }
            if (SdkState.getInstance().unitInfo.getLandingPageWids() != null) {
                builder.append("\n");
                builder.append("LandingPages: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getLandingPageWids()));
            }
            if (SdkState.getInstance().unitInfo.getRewardedVideoWids() != null) {
                builder.append("\n");
                builder.append("Rewards: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getRewardedVideoWids()));
            }
            if (SdkState.getInstance().unitInfo.getInterstitialWids() != null) {
                builder.append("\n");
                builder.append("Interstitials: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getInterstitialWids()));
            }
            if (SdkState.getInstance().unitInfo.getNativeWids() != null) {
                builder.append("\n");
                builder.append("Natives: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getNativeWids()));
            }
            if (SdkState.getInstance().unitInfo.getBannerWids() != null) {
                builder.append("\n");
                builder.append("Banners: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getBannerWids()));
            }
            if (SdkState.getInstance().unitInfo.getSplashWids() != null) {
                builder.append("\n");
                builder.append("Splashs: ");
                builder.append(Arrays.toString(SdkState.getInstance().unitInfo.getSplashWids()));
            }
        }
        Log.i("FenreRia", builder.toString());
    }

    private void setReportProvider() {
        EventReporter.init(application, new EventReporter.Provider() {
            @Override
            public String getAppId() {
                return SdkContext.getInstance().getAppId();
            }

            @Override
            public String getReportUrl(String path) {
                // Read on every call, so a report made before the config loads gets a null URL.
                final SdkConfig config = loader.getRemoteConfig();
                if (config == null || config.getEasyLogInfo() == null) {
                    return null;
                }

                if (config.getEasyLogInfo() != null) {
                    String scheme = config.getEasyLogInfo().getScheme();
                    String host = config.getEasyLogInfo().getHost();
                    String logPath = config.getEasyLogInfo().getPath();
                    String key = config.getEasyLogInfo().getSecret();
                    // override host
                    String hostFromPref = HostConfig.getInstance().getOverride().getHost();
                    if (hostFromPref != null) {
                        host = hostFromPref;
                    }
                    if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)
                            || TextUtils.isEmpty(logPath) || TextUtils.isEmpty(key)) {
                        return null;
                    }
                    String url = null;
                    try {
                        // A malformed URL leaves url null and returns null, not an exception. The
                        // host may carry a port (a host setting such as "127.0.0.1:8080").
                        url = new URL(scheme + "://" + host + logPath).toString();
                    } catch (Exception ignore) {
                    }

                    if (url == null) {
                        return null;
                    }

                    // With path "/e", the result is the log URL plus "?sign=" and the hash of "/e"
                    // joined with the secret. A null path returns the bare URL.
                    return (path != null) ? url + "?sign=" + signUrl(path, key) : url;
                }

                return null;
            }

            @Override
            public Map<String, String> getHeaders(String content) {
                return null;
            }

            @Override
            public boolean shouldReport(ReportEvent request) {
                // Accepts every event; no filtering is done here.
                return true;
            }

            @Override
            public Map<String, Object> getCommonParams() {
                // Built fresh on each call. The random 6-character "noce" and the current time in
                // milliseconds change per request, while key and publisherName appear only once a
                // config is held.
                Map<String, Object> map = new HashMap<>();
                SdkConfig config = loader.getRemoteConfig();
                if (config != null) {
                    if (config.getEasyLogInfo() != null) {
                        map.put("key", config.getEasyLogInfo().getKey());
                    }
                    map.put("publisherName", config.getPublisherName());
                }
                map.put("noce", RandomUtil.randomString(6));
                map.put("requestMs", System.currentTimeMillis());
                map.put("uid", UserIdStore.get(application));
                return map;
            }
        });
    }

    @Override
    public void onReady() {
        logInitSuccess(application);
        callback.onInitialized();
    }

    void start(AppLifecycle appState) {
        // The id lookup is asynchronous, so the provider is installed before the config exists and
        // reads it lazily through loader.getRemoteConfig().
        startInit();
        // The id lookup is asynchronous, so the provider is installed before any config exists and
        // reads it later through the loader.
        setReportProvider();
        appState.addListener(new AppLifecycleListener() {
            @Override
            public void onForeground() {
                // Before initialized is set, the id lookup is still running and onLoaded will
                // start the first load itself.
                if (
                        initialized
                                && !loader.hasRemoteConfig()) {
                    // If retryCount is still above zero, this restarts the backoff timer at the
                    // current delay. After a background reset it loads at once.
                    loader.scheduleRetry();
                }
            }

            @Override
            public void onBackground() {
                // Stops any pending timer while in the background and zeroes the count, so the
                // next foreground event starts a load at once.
                loader.resetRetry();
            }
        });
    }

    /**
     * Does nothing until onLoaded has started the first load.
     */
    void resume() {
        if (initialized) {
            loader.retryOnResume();
        }
    }
}
