/*
 * Synchronized list of an ad unit's downloaded VideoAssets, keyed by the pair of creative id and
 * media URL; add ignores a pair that is already present, and getAll hands out a copy.
 */
package com.fenreria.sdk.video;

import android.text.TextUtils;

import com.fenreria.sdk.VideoAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad unit's downloaded videos, looked up by creative id and media URL.
 */
public class VideoCache {
    private final List<VideoAsset> assets = new ArrayList<>();

    public synchronized int size() {
        return assets.size();
    }

    public synchronized void add(VideoAsset asset) {
        // Java monitors are reentrant, so calling get here holds the same lock and the check and
        // the add happen as one step.
        if (get(asset.getCrid(), asset.getMediaUrl()) == null) {
            assets.add(asset);
        }
    }

    public synchronized List<VideoAsset> getAll() {
        return new ArrayList<>(assets);
    }

    public synchronized VideoAsset get(String crid, String mediaUrl) {
        for (VideoAsset a : assets) {
            if (TextUtils.equals(a.getCrid(), crid) && TextUtils.equals(a.getMediaUrl(), mediaUrl)) {
                return a;
            }
        }
        return null;
    }
}
