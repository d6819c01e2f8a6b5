/*
 * Holds values shared across the SDK in one instance that the holder class creates lazily on the
 * first getInstance call; the initializer and the config response write its public fields.
 */
package com.fenreria.sdk.launch;

import com.fenreria.sdk.SdkConfig;

public final class SdkState {

    public com.google.gson.JsonElement publisherFlag;
    public SdkConfig.FeatureConfig featureConfig;
    public SdkConfig.StyleWids unitInfo;
    public String advertiserId;
    public String sdkVersion;
    public int interstitialSkipTime;
    public String osVersion;
    public String region;
    public String apiHost;

    public static SdkState getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SdkState INSTANCE = new SdkState();
    }
}
