package com.fenreria.sdk.launch;

/**
 * Hears that the SDK has loaded its remote config.
 */
public interface InitCallback {
    /**
     * Called once the config has loaded, before the timeout listeners hear onTimeout.
     */
    void onInitialized();
}
