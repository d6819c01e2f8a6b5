// Stand-in for the Cocos2d-x engine's JS bridge: there is no script engine here, so every script
// handed to evalString is written to the Android log under TAG, where a run or a test reads it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
