package com.fenreria.sdk.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity; false when the intent is null, nothing resolves it, or the start throws.
 */
class ActivityStarter {
    static boolean start(Context context, Intent intent) {
        // The resolveActivity check lets an intent with no handler return false without an
        // exception.
        if (context == null || intent == null
                || context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        // Starting from a context that is not an activity needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
