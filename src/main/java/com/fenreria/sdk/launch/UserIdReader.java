package com.fenreria.sdk.launch;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * A first user id from the device (its Android id) while none is stored; null when it has none.
 */
class UserIdReader {
    static String read(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? null : id;
    }
}
