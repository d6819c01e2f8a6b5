package com.fenreria.sdk;

/**
 * The answer to a request to the SDK's server, delivered on the main thread.
 */
public interface RequestCallback<T> {
    /**
     * This is called instead of onSuccess when the request does not succeed.
     */
    void onFailure(int code, String message, String extra);

    void onSuccess(T response);
}
