/*
 * A one-method callback that an ad view uses to report that it has closed.
 */
package com.fenreria.sdk;

public interface AdViewListener {
    void onClose();
}
