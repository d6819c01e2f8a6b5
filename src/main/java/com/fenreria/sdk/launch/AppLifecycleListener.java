/*
 * Receives AppLifecycle's foreground and background changes, one call per change.
 */
package com.fenreria.sdk.launch;

public interface AppLifecycleListener {
    void onForeground();

    void onBackground();
}
