/*
 * Lazily builds one VideoAdLoader and one VideoCache per ad unit id, registers both with that
 * unit's AdManager, and forwards load and cancel calls to the loader. Each loader gets its cache
 * before it is stored. The preload settings given to the constructor, if any, are handed to each
 * new unit's AdManager.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.PreloadResult;

import java.util.HashMap;
import java.util.Map;

public class VideoAdLoaderManager {
    private final VideoAdConfig config;

    private final Map<String, VideoCache> caches = new HashMap<>();
    private final Map<String, VideoAdLoader> loaders = new HashMap<>();

    private PreloadResult settings;

    public VideoAdLoaderManager(VideoAdConfig config, PreloadResult settings) {
        this.config = config;
        this.settings = settings;
    }

    private synchronized VideoCache getOrCreateCache(String adUnitId) {
        VideoCache cache = caches.get(adUnitId);
        if (cache == null) {
            cache = new VideoCache();
            caches.put(adUnitId, cache);
            AdManager.get(adUnitId).setCache(cache);
        }
        return cache;
    }

    /**
     * Creating a loader also creates its cache, so even a cancel for a new unit sets both up. The
     * nested call to getOrCreateCache re-enters this same monitor, which Java allows.
     */
    private synchronized VideoAdLoader getOrCreateLoader(String adUnitId) {
        VideoAdLoader loader = loaders.get(adUnitId);
        if (loader == null) {
            loader = new VideoAdLoader(adUnitId, config);
            loader.setCache(getOrCreateCache(adUnitId));
            loaders.put(adUnitId, loader);
            if (settings != null) {
                AdManager.get(adUnitId).setPreloadResult(settings);
            }
            AdManager.get(adUnitId).setLoader(loader);
        }
        return loader;
    }

    public void cancelAd(String adUnitId, VideoAdLoadCallback callback) {
        getOrCreateLoader(adUnitId).cancelLoad(callback);
    }

    public void loadAd(String adUnitId, VideoAdLoadCallback adLoadCallback) {
        getOrCreateLoader(adUnitId).requestAd(adLoadCallback);
    }
}
