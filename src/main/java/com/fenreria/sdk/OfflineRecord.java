package com.fenreria.sdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page saved for offline use: its key, the page file and each resource's file.
 */
public class OfflineRecord {
    @SerializedName("key")
    private String key;
    @SerializedName("html")
    private Builder html;
    /**
     * This starts empty, so resources can be added to a record built in code without a null check.
     */
    @SerializedName("resources")
    private final List<Builder> resources = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Builder getHtml() {
        return html;
    }

    public void setHtml(Builder html) {
        this.html = html;
    }

    public void addResource(Builder resource) {
        resources.add(resource);
    }

    /**
     * Gives the resource its path and update time; one not added yet (a CSS file's image) is added.
     */
    public void updateResource(String url, String path, long time) {
        // Resources match by URL, and two null URLs also match. The first match wins, so a
        // duplicate later in the list is never updated.
        for (Builder r : resources) {
            if (TextUtils.equals(r.url, url)) {
                r.setPath(path);
                r.setUpdateTime(time);
                return;
            }
        }
        // A new resource gets the same time as both its create time and its update time.
        resources.add(new Builder().setUrl(url).setPath(path).setCreateTime(time).setUpdateTime(time));
    }

    /**
     * One file of the record: its URL, local path and times.
     */
    public static class Builder {
        @SerializedName("url")
        private String url;
        @SerializedName("path")
        private String path;
        @SerializedName("create_time")
        private long createTime;
        @SerializedName("update_time")
        private long updateTime;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public String getPath() {
            return path;
        }
    }
}
