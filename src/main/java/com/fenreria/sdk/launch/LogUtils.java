/*
 * Sends a debug message to Android's Log under the given tag.
 */
package com.fenreria.sdk.launch;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
