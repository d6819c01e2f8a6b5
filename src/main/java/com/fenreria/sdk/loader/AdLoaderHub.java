/*
 * Routes every controller's load and cancel requests to a single shared VideoAdLoaderManager.
 * Requests are identified by entry id together with the callback.
 */
package com.fenreria.sdk.loader;

import com.fenreria.sdk.PreloadResult;
import com.fenreria.sdk.rewardedvideo.VideoAdSource;
import com.fenreria.sdk.video.VideoAdLoadCallback;
import com.fenreria.sdk.video.VideoAdLoaderManager;

/**
 * 负责中介广告加载的类。
 */
class AdLoaderHub {

    private final VideoAdLoaderManager loader;

    private AdLoaderHub() {
        // 在这里创建一个VideoAdLoaderManager
        loader = new VideoAdLoaderManager(new VideoAdSource(), new PreloadResult(0, 0, 0));
    }

    /**
     * Lazily created by the holder idiom: the instance is built on first call, and Java class
     * initialization makes that happen once even across threads.
     */
    public static AdLoaderHub getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final AdLoaderHub instance = new AdLoaderHub();
    }

    /**
     * Cancels the pending load for the entry and callback.
     */
    public void cancelAd(String entryId, VideoAdLoadCallback callback) {
        loader.cancelAd(entryId, callback);
    }

    /**
     * Starts a load that reports to the callback.
     */
    public void loadAd(String entryId, VideoAdLoadCallback callback) {
        loader.loadAd(entryId, callback);
    }
}
