package com.fenreria.sdk.video;

import android.text.TextUtils;

import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.media.VideoAdInfo;

/**
 * One fetched video ad: its data, its video, the media URL to download, its listeners and whether
 * it is showing.
 */
public class VideoAd {
    private final AdvertData advertData;
    private final VideoAdInfo videoAdInfo;
    private final String mediaUrl;
    private VideoAdEventListener eventListener;
    /**
     * DownloadQueue matches a queued download to its request through this callback, by identity.
     */
    private VideoAdLoadCallback loadCallback;
    /**
     * Set while on screen; a showing ad reports not ready.
     */
    private boolean showing;

    public VideoAd(AdvertData advertData, VideoAdInfo videoAdInfo, String mediaUrl) {
        this.advertData = advertData;
        this.videoAdInfo = videoAdInfo;
        this.mediaUrl = mediaUrl;
    }

    public AdvertData getAdvertData() {
        return advertData;
    }

    public VideoAdInfo getVideoAdInfo() {
        return videoAdInfo;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public VideoAdEventListener getEventListener() {
        return eventListener;
    }

    public void setListener(VideoAdEventListener listener) {
        this.eventListener = listener;
    }

    public VideoAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public void setLoadCallback(VideoAdLoadCallback callback) {
        this.loadCallback = callback;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Ready while not showing and holding what a show needs: the creative and the video's URL
     * (the file itself is looked up at show time).
     */
    public boolean isReady() {
        // An empty video URL counts as no video.
        return !showing && advertData != null && advertData.getAdObject() != null
                && videoAdInfo != null && !TextUtils.isEmpty(videoAdInfo.getUrl());
    }
}
