/*
 * Writes each OfflineRecord as Gson JSON to a file named by its key plus .json, in the directory
 * OfflineHelper.getOfflineHtml reads. That lookup names the file UrlUtils.toKey(url), so a record
 * is found only if its key was set that way.
 */
package com.fenreria.sdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps finished offline records as JSON files in OfflineHelper's directory.
 */
public class OfflineSink {
    private final File dir;

    public OfflineSink(Context context) {
        dir = new File(OfflineHelper.getRecordDir(context));
        // The mkdirs result is ignored; if the directory is missing, save's stream throws and the
        // error is printed.
        dir.mkdirs();
    }

    public void save(OfflineRecord record) {
        try (OutputStream out = new FileOutputStream(new File(dir, record.getKey() + ".json"))) {
            out.write(new Gson().toJson(record).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only printed, so the caller never learns that the record went
            // unsaved.
            e.printStackTrace();
        }
    }
}
