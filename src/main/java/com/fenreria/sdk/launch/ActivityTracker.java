/*
 * SdkContext feeds in resume and pause callbacks; any caller can read the activity currently
 * tracked.
 */
package com.fenreria.sdk.launch;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity now resumed, held weakly; null when none is.
 */
public class ActivityTracker {
    private WeakReference<Activity> resumed;

    void onResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    void onPaused(Activity activity) {
        // The field is cleared only when the paused activity is the tracked one, so a late pause
        // from an older activity cannot erase a newer resume.
        if (getActivity() == activity) {
            resumed = null;
        }
    }

    public Activity getActivity() {
        return resumed != null ? resumed.get() : null;
    }
}
