package com.fenreria.sdk.launch.web.bridge;

/**
 * Handles the page's calls to one handler name; false when it has no such action.
 */
public interface CallbackHandler {
    boolean handle(String action, CallbackContext context);
}
