package com.fenreria.sdk.launch.web.bridge;

import com.google.gson.JsonObject;

/**
 * One call from the page: its parameters and where its answer goes.
 */
public class CallbackContext {
    private final JsonObject params;
    private final Callback callback;

    public CallbackContext(JsonObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public JsonObject getParams() {
        return params;
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onResult(CallbackResult result);
    }
}
