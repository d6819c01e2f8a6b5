/*
 * Counts started activities, fed by SdkContext's activity callbacks. It tells every listener
 * onForeground when the count leaves zero and onBackground when it returns to zero.
 */
package com.fenreria.sdk.launch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground while at least one activity is started; listeners hear each change.
 */
public class AppLifecycle {
    /**
     * With a copy-on-write list, listeners can be added while a notification is going through the
     * list.
     */
    private final List<AppLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private int started;

    public boolean isForeground() {
        return started > 0;
    }

    public void addListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }

    void onActivityStarted() {
        // Because of the post-increment, listeners hear only the step from 0 to 1. A second
        // activity starting (1 to 2) stays silent.
        if (started++ == 0) {
            for (AppLifecycleListener l : listeners) {
                l.onForeground();
            }
        }
    }

    void onActivityStopped() {
        // The guard keeps the count from dropping below zero when a stop arrives without a
        // matching start.
        if (started > 0 && --started == 0) {
            for (AppLifecycleListener l : listeners) {
                l.onBackground();
            }
        }
    }
}
