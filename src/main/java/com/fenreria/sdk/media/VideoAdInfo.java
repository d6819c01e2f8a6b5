package com.fenreria.sdk.media;

import com.google.gson.annotations.SerializedName;

/**
 * The ad's video: its URL (also its AssetCache key) and its title.
 */
public class VideoAdInfo {
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
