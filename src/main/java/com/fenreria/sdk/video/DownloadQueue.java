/*
 * First-in, first-out queue of downloads for the video cache. Each task carries either a fetched
 * VideoAd whose load callback is waiting, or a preloaded VideoAsset with no callback. remove drops
 * every task for one callback, matched by identity. A task creates its downloader only when
 * download starts, so cancel before then does nothing.
 */
package com.fenreria.sdk.video;

import android.content.Context;

import com.fenreria.sdk.Downloader;
import com.fenreria.sdk.VideoAsset;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Queued video downloads: a fetched ad's video or a preloaded asset.
 */
class DownloadQueue {
    private final LinkedList<DownloadTask> tasks = new LinkedList<>();

    void add(DownloadTask task) {
        tasks.add(task);
    }

    DownloadTask poll() {
        return tasks.poll();
    }

    /**
     * Matches by reference, since the callback's identity is its key; remove(null) drops every
     * preloaded-asset task, because those report a null callback.
     */
    void remove(VideoAdLoadCallback callback) {
        for (Iterator<DownloadTask> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().getCallback() == callback) {
                it.remove();
            }
        }
    }

    static class DownloadTask {
        private final VideoAsset asset;
        private final VideoAd videoAd;
        private Downloader downloader;

        DownloadTask(VideoAsset asset) {
            this.asset = asset;
            this.videoAd = null;
        }

        DownloadTask(VideoAd videoAd) {
            this.asset = null;
            this.videoAd = videoAd;
        }

        /**
         * The waiting request's callback; null for a preloaded asset.
         */
        VideoAdLoadCallback getCallback() {
            return videoAd != null ? videoAd.getLoadCallback() : null;
        }

        String getMediaUrl() {
            // Which field is set depends on the constructor that ran, and the other one stays
            // null.
            return videoAd != null ? videoAd.getMediaUrl() : asset.getMediaUrl();
        }

        /**
         * Downloads the media URL into AssetCache under that URL.
         */
        void download(Context context, Downloader.DownloadCallback callback) {
            // Each call makes a new Downloader, so cancel reaches only the latest download.
            downloader = new Downloader();
            downloader.download(context, getMediaUrl(), callback);
        }

        VideoAd getVideoAd() {
            return videoAd;
        }

        VideoAsset getAsset() {
            return asset;
        }

        void cancel() {
            if (downloader != null) {
                downloader.cancel();
            }
        }
    }
}
