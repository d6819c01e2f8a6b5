package com.fenreria.sdk.video;

import com.fenreria.sdk.launch.AdError2;

public class AdLoadError extends AdError2 {
    public AdLoadError(int code, String message) {
        super(code, message);
    }
}
