/*
 * AdError for failed fetches; FetchQueue returns it with code 5007, 4001 or the server's own code.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.launch.AdError;

public class AdLoadError extends AdError {
    public AdLoadError(int code, String message) {
        super(code, message);
    }
}
