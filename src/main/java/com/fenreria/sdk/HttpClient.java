package com.fenreria.sdk;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking GETs for pages and their resources; null when no answer came. Call off the main thread.
 * A URL that the ResourceCache holds is asked for conditionally, so an unchanged one answers 304.
 */
public class HttpClient {
    private final ResourceCache cache;

    public HttpClient(ResourceCache cache) {
        this.cache = cache;
    }

    public HttpResponse requestHtml(Context context, String url, Map<String, String> headers, int timeoutMs) {
        // Both public calls behave the same; the context is not used.
        return request(url, headers, timeoutMs);
    }

    public HttpResponse requestResource(Context context, String url, Map<String, String> headers, int timeoutMs) {
        return request(url, headers, timeoutMs);
    }

    private HttpResponse request(String url, Map<String, String> headers, int timeoutMs) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            // Headers passed in are added after the cache validators and override any of the same
            // name.
            Map<String, String> all = cache != null ? cache.getValidators(url) : new HashMap<String, String>();
            if (headers != null) {
                all.putAll(headers);
            }
            for (Map.Entry<String, String> h : all.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            // HttpResponse reads the code in its constructor, so the request has been sent before
            // this returns, and an I/O failure gives null. The caller must close the response.
            return new HttpResponse(c);
        } catch (IOException e) {
            return null;
        }
    }
}
