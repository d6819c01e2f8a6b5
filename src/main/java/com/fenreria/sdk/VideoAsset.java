package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * A video to keep in the cache: its creative id and media URL.
 */
public class VideoAsset {
    /**
     * Only Gson fills these fields, since there are no setters or constructor.
     */
    @SerializedName("crid")
    private String crid;
    @SerializedName("url")
    private String mediaUrl;

    public String getCrid() {
        return crid;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
