/*
 * Receives callbacks from AdControllerImpl. Each one passes the controller as the AdInstance, and
 * the two failure callbacks also carry an error.
 */
package com.fenreria.sdk.loader;

import com.fenreria.sdk.launch.AdError;
import com.fenreria.sdk.launch.AdInstance;

public interface AdListener {

    void onShowError(AdInstance ad, AdError error);

    void onLoaded(AdInstance ad);

    void onShown(AdInstance ad);

    void onClosed(AdInstance ad);

    void onDismissed(AdInstance ad);

    void onLoadError(AdInstance ad, AdError error);
}
