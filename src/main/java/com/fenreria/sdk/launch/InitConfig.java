package com.fenreria.sdk.launch;

/**
 * The app's credentials for the SDK's server: the app key and its secret.
 */
public class InitConfig {
    /**
     * Both values are kept as given. Nothing here checks them for null or empty.
     */
    private final String appKey;
    private final String appSecret;

    public InitConfig(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
