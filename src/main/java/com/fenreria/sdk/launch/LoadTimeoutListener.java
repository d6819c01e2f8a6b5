package com.fenreria.sdk.launch;

/**
 * Hears that the wait for init has ended, by success or timeout.
 */
public interface LoadTimeoutListener {
    /**
     * This is also called on success, so check SdkContext.isInitialized before retrying.
     */
    void onTimeout();
}
