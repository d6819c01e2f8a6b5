/*
 * Sends a UTF-8 JSON body by POST, with 15-second connect and read timeouts, and reads the whole
 * answer back as text, returning the status code and the body together. Error statuses do not
 * throw; their body is read from the error stream. The finally always disconnects, whatever the
 * outcome.
 */
package com.fenreria.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A blocking JSON POST to the SDK's server; call it off the main thread.
 */
class HttpPost {
    final int code;
    final String body;

    private HttpPost(int code, String body) {
        this.code = code;
        this.body = body;
    }

    static HttpPost post(String url, String json, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15_000);
            c.setReadTimeout(15_000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Set before the caller's headers, so a Content-Type in headers replaces this one.
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // Closing the stream finishes sending the body before the response code is asked for.
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            // For codes of 400 and above, getInputStream would throw, so the error stream is read
            // instead; when it is null the body is empty.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new HttpPost(code, bytes.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
