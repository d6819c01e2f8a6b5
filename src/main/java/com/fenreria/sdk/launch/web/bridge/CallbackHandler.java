package com.fenreria.sdk.launch.web.bridge;

/**
 * Handles the page's calls to one handler name.
 */
public interface CallbackHandler {
    void handle(String action, CallbackContext context);
}
