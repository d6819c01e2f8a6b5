/*
 * Keeps one facade per key, each delegating to its own AdControllerImpl. A static weak activity
 * reference gives startShow a launch context.
 */
package com.fenreria.sdk.loader;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdRegistry implements AdController {
    private static final Map<String, AdRegistry> registry = new HashMap<>();
    private final String key;
    private final AdController delegate;

    /**
     * Held weakly, so a stored activity can be garbage-collected, after which getActivity returns
     * null.
     */
    private static WeakReference<Activity> activityRef;

    private AdRegistry(String key) {
        this.key = key;
        delegate = new AdControllerImpl(key);
    }

    public static Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    /**
     * Locked on the map, so concurrent callers with the same key get the same instance.
     */
    public static AdRegistry getInstance(String key) {
        synchronized (registry) {
            AdRegistry ret = registry.get(key);
            if (ret != null) {
                return ret;
            }
            ret = new AdRegistry(key);
            registry.put(key, ret);
            return ret;
        }
    }

    /**
     * A null activity is ignored, so the previous reference stays.
     */
    public static void setActivity(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    @Override
    public void show(String placementId) {
        delegate.show(placementId);
    }

    @Override
    public void setListener(AdListener listener) {
        delegate.setListener(listener);
    }

    @Override
    public void destroy() {
        // Removing the entry first makes a later getInstance for this key create a fresh
        // controller.
        synchronized (registry) {
            registry.remove(key);
        }
        delegate.destroy();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public void loadAd() {
        delegate.loadAd();
    }
}
