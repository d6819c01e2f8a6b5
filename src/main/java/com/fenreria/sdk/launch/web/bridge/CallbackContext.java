package com.fenreria.sdk.launch.web.bridge;

/**
 * One call from the page: where its answer goes.
 */
public class CallbackContext {
    private final Callback callback;

    public CallbackContext(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onResult(CallbackResult result);
    }
}
