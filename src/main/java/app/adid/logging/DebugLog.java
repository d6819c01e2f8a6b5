package app.adid.logging;

import android.util.Log;

/** The helpers' log: every message goes to the Android log under TAG. */
public final class DebugLog {
    /**
     * All three levels share one tag, so a single logcat filter on it shows every message.
     */
    public static final String TAG = "AdId";

    private DebugLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
