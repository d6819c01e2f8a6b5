package com.fenreria.sdk;

import android.net.Uri;

public class UrlUtils {
    /**
     * scheme://host[:port] with no trailing slash.
     */
    public static String getOrigin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * A file-safe key for a URL.
     */
    public static String toKey(String url) {
        return HashUtil.hash(url);
    }
}
