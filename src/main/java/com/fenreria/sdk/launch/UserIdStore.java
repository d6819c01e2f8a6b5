/*
 * Saves and reads the user id as one preference string under a single key; get returns null until
 * save has run.
 */
package com.fenreria.sdk.launch;

import android.content.Context;

import com.fenreria.sdk.Prefs;

/**
 * The SDK's user id, kept in preferences.
 */
class UserIdStore {
    private static final String KEY = "user_id";

    static void save(Context context, String uid) {
        Prefs.putString(context, KEY, uid);
    }

    static String get(Context context) {
        return Prefs.getString(context, KEY, null);
    }
}
