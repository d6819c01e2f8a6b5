/*
 * Wraps an open HttpURLConnection. The constructor reads the status code, which sends the request
 * and can throw IOException. getBody reads the input stream to its end and then closes it, and
 * close disconnects.
 */
package com.fenreria.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * An HTTP answer: its code and headers, then its body; close releases the connection.
 */
public class HttpResponse {
    private final HttpURLConnection connection;
    private final int code;

    HttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.code = connection.getResponseCode();
    }

    public Map<String, List<String>> getHeaders() {
        return connection.getHeaderFields();
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() throws IOException {
        // getInputStream throws for codes of 400 and above, so error bodies cannot be read through
        // this method.
        try (InputStream in = connection.getInputStream()) {
            return StreamUtils.readBytes(in);
        }
    }

    public void close() {
        connection.disconnect();
    }
}
