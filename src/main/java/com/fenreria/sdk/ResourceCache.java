package com.fenreria.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offline pages and resources on disk, each with the HTTP headers it came with; an entry expires
 * when its Cache-Control max-age has passed since those headers were stored (no max-age: expired),
 * and its Last-Modified and ETag let HttpClient ask for it again conditionally.
 */
public class ResourceCache {
    /**
     * The pattern takes the first max-age number in Cache-Control. "s-maxage=" does not match it.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");
    private final File dir;

    public ResourceCache(Context context) {
        dir = new File(context.getCacheDir(), "offline_resources");
        dir.mkdirs();
    }

    private File file(String url) {
        // Data files keep the URL's suffix. The headers file sits beside them under the same key.
        return new File(dir, UrlUtils.toKey(url) + FileSuffixUtils.getSuffix(url));
    }

    private File headersFile(String url) {
        return new File(dir, UrlUtils.toKey(url) + ".headers");
    }

    public boolean isExpired(String url) {
        File h = headersFile(url);
        Matcher m = MAX_AGE.matcher(header(url, "Cache-Control"));
        // The age counts from the headers file's modification time, so updateHeaders restarts the
        // clock. Example: max-age=60 stored at t ms expires once the current time passes t +
        // 60000. With no headers file, header gives "", so the entry is expired.
        return !m.find() || System.currentTimeMillis() > h.lastModified() + Long.parseLong(m.group(1)) * 1000;
    }

    /**
     * If-Modified-Since and If-None-Match for a stored entry, from its Last-Modified and ETag.
     */
    public Map<String, String> getValidators(String url) {
        Map<String, String> validators = new HashMap<>();
        // Validators are sent only while the body is on disk. Without it, a 304 answer would leave
        // nothing to serve.
        if (getResourceFile(url) != null) {
            String modified = header(url, "Last-Modified");
            String etag = header(url, "ETag");
            if (!modified.isEmpty()) {
                validators.put("If-Modified-Since", modified);
            }
            if (!etag.isEmpty()) {
                validators.put("If-None-Match", etag);
            }
        }
        return validators;
    }

    /**
     * A stored header's values, comma-joined (names match in any case), or "".
     */
    private String header(String url, String name) {
        try (InputStream in = new FileInputStream(headersFile(url))) {
            Map<String, List<String>> headers = new Gson().fromJson(StreamUtils.readString(in, "utf-8"),
                    new TypeToken<Map<String, List<String>>>() {
                    }.getType());
            // Header names match in any case, and the first matching entry wins.
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null) {
                    return String.join(", ", e.getValue());
                }
            }
        } catch (IOException | RuntimeException e) {
            // no stored headers
        }
        // This is also reached for a missing, empty or malformed headers file, since an empty file
        // makes fromJson return null.
        return "";
    }

    /**
     * Pages and resources share one store and one key scheme.
     */
    public File getHtmlFile(String url) {
        return getResourceFile(url);
    }

    public File getResourceFile(String url) {
        File f = file(url);
        return f.exists() ? f : null;
    }

    public void updateHeaders(String url, Map<String, List<String>> headers) {
        Map<String, List<String>> named = new HashMap<>();
        // Null headers store an empty map, which reads as expired with no validators.
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                // HttpURLConnection puts the status line under a null key. That entry is dropped
                // here.
                if (e.getKey() != null) {
                    named.put(e.getKey(), e.getValue());
                }
            }
        }
        write(headersFile(url), new Gson().toJson(named).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The saved file's path, or null when it cannot be written.
     */
    public String save(String url, byte[] data) {
        File f = file(url);
        // This overwrites any earlier body for the URL. Only updateHeaders writes the headers.
        return write(f, data) ? f.getAbsolutePath() : null;
    }

    private static boolean write(File f, byte[] data) {
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
