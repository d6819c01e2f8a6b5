package com.fenreria.sdk;

/**
 * Handle to a request in flight; dispose drops its answer.
 */
public interface Disposable {
    /**
     * InitApi's handle disposes an RxJava subscription, so after dispose no callback runs.
     */
    void dispose();
}
