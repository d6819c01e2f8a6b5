/*
 * Starts WebViewActivity for a URL and falls back to the Application given to init when no context
 * is passed. getInstance ignores its context and returns one shared instance.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenreria.sdk.core.activity.WebViewActivity;

/**
 * Opens http(s) pages inside the app, in WebViewActivity.
 */
public class InAppBrowser {
    private static Application application;
    private static InAppBrowser instance;

    public static void init(Application app) {
        application = app;
    }

    public static synchronized InAppBrowser getInstance(Context context) {
        if (instance == null) {
            instance = new InAppBrowser();
        }
        return instance;
    }

    /**
     * False when there is no context or url, or the screen cannot start.
     */
    public boolean open(Context context, String url) {
        // With no context and no prior init, c is null and open returns false.
        Context c = context != null ? context : application;
        if (c == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = WebViewActivity.createIntent(c, url, true);
        if (!(c instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs NEW_TASK,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
