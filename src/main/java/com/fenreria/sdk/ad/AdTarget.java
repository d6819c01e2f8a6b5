package com.fenreria.sdk.ad;

import com.google.gson.annotations.SerializedName;

/**
 * Where a click goes: the url, the store url, and how to open them (0 link, 1 WebView, 2 store).
 */
public class AdTarget {
    @SerializedName("url")
    private String url;
    @SerializedName("store_url")
    private String storeUrl;
    /**
     * When open_type is absent it reads as 0, the plain-link case.
     */
    @SerializedName("open_type")
    private int openType;

    public String getUrl() {
        return url;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public int getOpenType() {
        return openType;
    }
}
