/*
 * Fetches a URL on the io scheduler into a temp file in the cache dir, then hands that file to
 * AssetCache under the URL. The saved file's path and name, or an error text, come back on the
 * main thread. fetch returns either a File or a String, and the subscriber tells them apart by
 * type. cancel sets a flag that the copy loop checks, disposes the subscription and disconnects
 * the live connection, so a read that is blocked also ends.
 */
package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a URL into AssetCache (keyed by that URL) off the main thread; the answer comes on
 * the main thread. Cancel stops the transfer, saves nothing and answers nothing.
 */
public class Downloader {
    private io.reactivex.disposables.Disposable task;
    /**
     * Volatile because cancel sets it on the caller's thread while the io thread reads it.
     */
    private volatile boolean cancelled;
    /**
     * Set on the io thread so that cancel, on another thread, can disconnect the connection in
     * use.
     */
    private volatile HttpURLConnection connection;

    public void download(final Context context, final String url, final DownloadCallback callback) {
        task = Single.fromCallable(() -> fetch(context, url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    if (r instanceof File) {
                        callback.onSuccess(((File) r).getAbsolutePath(), ((File) r).getName());
                    } else {
                        callback.onFailure((String) r);
                    }
                });
    }

    public void cancel() {
        cancelled = true;
        if (task != null) {
            task.dispose();
        }
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /**
     * The saved file, or the error's text; never throws.
     */
    private Object fetch(Context context, String url) {
        File tmp = null;
        try {
            // Created before connecting, so the outer finally can remove it whether the copy
            // succeeds, fails or is cancelled.
            tmp = File.createTempFile("video", ".tmp", context.getCacheDir());
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            try {
                c.setConnectTimeout(15_000);
                c.setReadTimeout(30_000);
                // Only 200 counts; a 206 or 304, for example, comes back as the text "HTTP 206" or
                // "HTTP 304".
                if (c.getResponseCode() != 200) {
                    return "HTTP " + c.getResponseCode();
                }
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    // The flag is checked once per 8 KB chunk, and the loop ends when read returns
                    // -1 at the end of the stream.
                    for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            } finally {
                c.disconnect();
            }
            // A cancelled transfer leaves a partial temp file, which is thrown away rather than
            // cached.
            if (cancelled) {
                return "cancelled";
            }
            // The outer finally deletes tmp if it still exists after saveFile returns.
            File saved = AssetCache.getInstance(context).saveFile(url, tmp);
            return saved != null ? saved : "cannot save " + url;
        } catch (IOException | RuntimeException e) {
            // Connect and read timeouts of 15 and 30 seconds also end here, as the exception's
            // text.
            return String.valueOf(e);
        } finally {
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
        }
    }

    public interface DownloadCallback {
        void onFailure(String error);

        void onSuccess(String filepath, String filename);
    }
}
