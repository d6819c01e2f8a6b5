/*
 * The single shared instance schedules one GET per URL, each as its own task on RxJava's io
 * scheduler. The tasks may run in any order, and each logs only its status code or its failure.
 */
package com.fenreria.sdk.launch;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.schedulers.Schedulers;

/**
 * Requests tracking URLs in the background, ignoring their answers.
 */
public class UrlPreloader {
    private static final UrlPreloader INSTANCE = new UrlPreloader();

    public static UrlPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(String[] urls) {
        // A null array throws in the caller. A null or malformed entry fails inside its task and
        // is only logged.
        for (final String url : urls) {
            Schedulers.io().scheduleDirect(() -> {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second connect and read limits stop a slow URL from holding an io thread
                    // indefinitely.
                    c.setConnectTimeout(10_000);
                    c.setReadTimeout(10_000);
                    // getResponseCode sends the request and waits for the status line; the body is
                    // never read.
                    Log.d("UrlPreloader", url + " -> " + c.getResponseCode());
                    c.disconnect();
                } catch (Exception e) {
                    Log.d("UrlPreloader", url + " failed: " + e);
                }
            });
        }
    }
}
