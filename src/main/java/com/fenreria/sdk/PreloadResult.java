package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * An ad unit's cache settings: how many videos to keep, how often to refresh, and whether a
 * request needs a cached video (cacheOnly 0 lets it go to the network).
 */
public class PreloadResult {
    /**
     * Only JSON fills this field. The constructor leaves it null.
     */
    @SerializedName("wid")
    private String adUnitId;
    @SerializedName("max_cache_count")
    private int maxCacheCount;
    @SerializedName("refresh_seconds")
    private int refreshSeconds;
    @SerializedName("cache_only")
    private int cacheOnly;

    public PreloadResult(int maxCacheCount, int refreshSeconds, int cacheOnly) {
        this.maxCacheCount = maxCacheCount;
        this.refreshSeconds = refreshSeconds;
        this.cacheOnly = cacheOnly;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    /**
     * Any cacheOnly other than 0 means a request must be served from the cache.
     */
    public boolean isAllowCacheEmpty() {
        return cacheOnly == 0;
    }
}
