package com.fenreria.sdk.launch;

import android.content.Context;
import android.text.TextUtils;

import com.fenreria.sdk.Prefs;

/**
 * The setting that points the SDK at its server: a scheme and a host (with its port), kept in
 * preferences. The host replaces the config's report host; InitApi and the ad requests go to it.
 */
public class HostConfig {
    private static final HostConfig INSTANCE = new HostConfig();

    public static HostConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the server, e.g. ("http", "127.0.0.1:8080"); a null host removes the setting.
     */
    public void setOverride(Context context, String scheme, String host) {
        // A null scheme removes the stored one, so getOverride falls back to https.
        Prefs.putString(context, "host_override_scheme", scheme);
        Prefs.putString(context, "host_override", host);
    }

    /**
     * Never null; its host is null while nothing is set.
     */
    public HostOverride getOverride() {
        Context context = SdkContext.getInstance().getContext();
        // Before init there are no preferences to read, so there is no override.
        if (context == null) {
            return new HostOverride(null, null);
        }
        // The scheme defaults to https when only a host is stored.
        return new HostOverride(Prefs.getString(context, "host_override_scheme", "https"),
                Prefs.getString(context, "host_override", null));
    }

    public static class HostOverride {
        private final String scheme;
        private final String host;

        HostOverride(String scheme, String host) {
            this.scheme = scheme;
            // An empty host counts as unset, the same as null.
            this.host = TextUtils.isEmpty(host) ? null : host;
        }

        public String getHost() {
            return host;
        }

        /**
         * scheme://host, or null while no host is set.
         */
        public String getBaseUrl() {
            return host == null ? null : scheme + "://" + host;
        }
    }
}
