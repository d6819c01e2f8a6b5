package com.fenreria.sdk.launch.web.bridge;

import com.google.gson.JsonObject;

/**
 * The data a handler answers a page's call with.
 */
public class CallbackResult {
    private final JsonObject data;

    private CallbackResult(JsonObject data) {
        this.data = data;
    }

    public static CallbackResult create(JsonObject data) {
        return new CallbackResult(data != null ? data : new JsonObject());
    }

    public JsonObject getData() {
        return data;
    }
}
