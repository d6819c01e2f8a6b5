package com.fenreria.sdk.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's start and process-wide state: the app context and id, the app's foreground state, the
 * resumed activity, and whether init has finished. Used from the main thread.
 */
public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();
    /**
     * How long a waiting load waits for init before its listener hears onTimeout and tries again.
     */
    static final long INIT_WAIT_MS = 30_000;
    /**
     * Volatile, so threads other than the main one see the write made when init ends.
     */
    private static volatile boolean initialized;

    private final List<LoadTimeoutListener> timeoutListeners = new CopyOnWriteArrayList<>();
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending timeout.
     */
    private final Runnable waitTimeout = this::notifyTimeout;
    private final Callbacks activityCallbacks = new Callbacks();
    private Handler handler;
    private Application application;
    private InitConfig config;
    private InitCallback callback;
    private AppLifecycle lifecycle;
    private ActivityTracker activityTracker;
    private SdkInitializer initializer;

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts the SDK: reads the advertising id, loads the config from the SDK's server with the
     * app key and secret, and calls back once it has. Call it on the main thread before an
     * activity starts (Application.onCreate or the first activity's onCreate); a second call with
     * the same Application does nothing, one with another Application starts over.
     */
    public static void init(Application application, InitConfig config, InitCallback callback) {
        INSTANCE.start(application, config, callback);
    }

    private void start(Application app, InitConfig initConfig, InitCallback initCallback) {
        // With the same Application the SDK has already started, so the config and callback stay
        // unchanged.
        if (app == application) {
            return;
        }
        if (application != null) {
            // Unregistering first stops the old Application's activities from driving the new
            // trackers.
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        application = app;
        config = initConfig;
        callback = initCallback;
        // This reset makes init run again for the new Application.
        initialized = false;
        initializer = null;
        handler = new Handler(Looper.getMainLooper());
        lifecycle = new AppLifecycle();
        activityTracker = new ActivityTracker();
        // Registering before initialize lets lifecycle count the activity starts that follow.
        app.registerActivityLifecycleCallbacks(activityCallbacks);
        initialize();
    }

    /**
     * Starts init if it has not started, else asks it to retry; either way the listeners hear
     * onTimeout when init ends or after INIT_WAIT_MS.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        // An initializer that is null while application is also null means init was never called.
        // In that case only the timeout is armed.
        if (initializer == null && application != null) {
            initializer = new SdkInitializer(application, config, this::onInitialized);
            initializer.start(lifecycle);
        } else if (initializer != null) {
            initializer.resume();
        }
        if (handler == null) {
            // This runs when initialize is called before init has made a handler.
            handler = new Handler(Looper.getMainLooper());
        }
        // Each call re-arms one timer instead of stacking them. For example, calls at 0 s and at
        // 10 s fire a single timeout at 40 s.
        handler.removeCallbacks(waitTimeout);
        handler.postDelayed(waitTimeout, INIT_WAIT_MS);
    }

    private void onInitialized() {
        initialized = true;
        // The pending timeout is dropped because the listeners hear onTimeout below.
        handler.removeCallbacks(waitTimeout);
        if (callback != null) {
            callback.onInitialized();
        }
        // Listeners hear onTimeout on success too. isInitialized is already true when they do.
        notifyTimeout();
    }

    private void notifyTimeout() {
        // Listeners may remove themselves in onTimeout. This pass still calls every listener
        // present when it began.
        for (LoadTimeoutListener listener : new ArrayList<>(timeoutListeners)) {
            listener.onTimeout();
        }
    }

    public void addTimeoutListener(LoadTimeoutListener listener) {
        // Adding the same listener twice keeps one entry, so it hears each timeout once.
        if (!timeoutListeners.contains(listener)) {
            timeoutListeners.add(listener);
        }
    }

    public void removeTimeoutListener(LoadTimeoutListener listener) {
        timeoutListeners.remove(listener);
    }

    public Context getContext() {
        return application;
    }

    /**
     * The app key of InitConfig, or null before init.
     */
    public String getAppId() {
        return config != null ? config.getAppKey() : null;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public AppLifecycle getLifecycle() {
        return lifecycle;
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            lifecycle.onActivityStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activityTracker.onResumed(activity);
            // Each resumed activity asks a started initializer to retry.
            if (initializer != null) {
                initializer.resume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activityTracker.onPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            lifecycle.onActivityStopped();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
