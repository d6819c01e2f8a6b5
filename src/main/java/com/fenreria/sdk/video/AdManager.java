/*
 * Keeps one manager per ad unit id in a static map, and holds that unit's loader, its cache and
 * its latest preload settings. A loaded ad triggers loader.preload to refill the cache, while a
 * finished download is only logged with the cache size.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.PreloadResult;
import com.fenreria.sdk.launch.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Per ad unit: its loader, its cache and its cache settings.
 */
class AdManager {
    /**
     * Only the synchronized get touches this map, and it never removes entries, so a manager lives
     * as long as the process.
     */
    private static final Map<String, AdManager> managers = new HashMap<>();
    private final String adUnitId;
    private VideoCache cache;
    private VideoAdLoader loader;
    /**
     * Zero settings until a preload answer arrives, so getConfig never returns null.
     */
    private PreloadResult config = new PreloadResult(0, 0, 0);

    private AdManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static synchronized AdManager get(String adUnitId) {
        AdManager m = managers.get(adUnitId);
        if (m == null) {
            m = new AdManager(adUnitId);
            managers.put(adUnitId, m);
        }
        return m;
    }

    /**
     * An ad went to a request: refill the cache.
     */
    void notifyAdLoaded() {
        // Before setLoader has run there is nothing to refill, so the notice is dropped.
        if (loader != null) {
            loader.preload();
        }
    }

    void notifyDownloadFinished() {
        LogUtils.d("AdManager", adUnitId + ": download finished, cached " + (cache != null ? cache.size() : 0));
    }

    PreloadResult getConfig() {
        return config;
    }

    void setPreloadResult(PreloadResult result) {
        // A null preload answer keeps the previous settings.
        if (result != null) {
            config = result;
        }
    }

    void setCache(VideoCache cache) {
        this.cache = cache;
    }

    void setLoader(VideoAdLoader loader) {
        this.loader = loader;
    }
}
