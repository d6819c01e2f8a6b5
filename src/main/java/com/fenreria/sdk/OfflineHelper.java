package com.fenreria.sdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds pages that an earlier load saved offline.
 */
public class OfflineHelper {
    /**
     * The directory of the saved records.
     */
    public static String getRecordDir(Context context) {
        return new File(context.getFilesDir(), "offline_records").getAbsolutePath();
    }

    /**
     * The saved page's local path, or null; with requireFile the page file must still exist.
     */
    public static String getOfflineHtml(String recordDir, String url, boolean requireFile) {
        // The record file is found by the URL's key plus ".json".
        File f = new File(recordDir, UrlUtils.toKey(url) + ".json");
        if (!f.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            OfflineRecord r = new Gson().fromJson(StreamUtils.readString(in, "utf-8"), OfflineRecord.class);
            String path = r != null && r.getHtml() != null ? r.getHtml().getPath() : null;
            // A record with no html entry or no path gives null whatever requireFile is.
            return path == null || requireFile && !new File(path).exists() ? null : path;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
