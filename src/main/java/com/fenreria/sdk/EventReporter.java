package com.fenreria.sdk;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * Sends the SDK's events, each as a JSON POST to the provider's report URL: the event's fields,
 * its name and category, the app id and the common params. Events wait (at most MAX_PENDING)
 * while there is no report URL, and go out with the next report once there is one.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    private static final int MAX_PENDING = 100;
    private static final Gson GSON = new Gson();
    /**
     * Guarded by the class lock, like provider.
     */
    private static final List<ReportEvent> pending = new ArrayList<>();
    private static Provider provider;

    public static synchronized void init(Application application, Provider p) {
        provider = p;
        // A new provider starts with no waiting events; those kept for the previous one are
        // dropped.
        pending.clear();
    }

    public static void report(ReportEvent... events) {
        List<ReportEvent> batch;
        Provider p;
        synchronized (EventReporter.class) {
            p = provider;
            if (p == null || events == null) {
                return;
            }
            for (ReportEvent e : events) {
                if (e != null && p.shouldReport(e)) {
                    pending.add(e);
                }
            }
            // Past MAX_PENDING the oldest go first: with 100 waiting and 3 new, the first 3 are
            // dropped.
            while (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
            // With no report URL the events stay waiting until a later report call; nothing else
            // sends them.
            if (p.getReportUrl(null) == null) {
                return;
            }
            // The batch is copied and cleared under the lock and sent outside it, so building
            // requests does not hold the lock.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        for (ReportEvent e : batch) {
            send(p, e);
        }
    }

    private static void send(Provider p, ReportEvent e) {
        String url;
        try {
            // The sign covers the path of the report URL.
            url = p.getReportUrl(new URL(p.getReportUrl(null)).getPath());
        } catch (Exception ex) {
            // An event whose report URL does not parse is dropped, not put back.
            return;
        }
        JsonObject body = GSON.toJsonTree(e).getAsJsonObject();
        body.addProperty("event", e.eventName());
        body.addProperty("category", e.eventCategory());
        body.addProperty("appId", p.getAppId());
        Map<String, Object> common = p.getCommonParams();
        if (common != null) {
            for (Map.Entry<String, Object> c : common.entrySet()) {
                // Common params are added after the event's own fields and overwrite any of the
                // same name, "event" and "appId" included.
                body.add(c.getKey(), GSON.toJsonTree(c.getValue()));
            }
        }
        String content = body.toString();
        // Headers are built from this exact body text, so the body must not change after this
        // point.
        Map<String, String> headers = p.getHeaders(content);
        // The POST runs on the io scheduler. Its result is only logged, and a failed event is not
        // retried.
        Schedulers.io().scheduleDirect(() -> {
            try {
                int code = HttpPost.post(url, content, headers).code;
                Log.d(TAG, e.eventName() + " -> " + code);
            } catch (Exception ex) {
                Log.d(TAG, e.eventName() + " failed: " + ex);
            }
        });
    }

    /**
     * Supplies what each report needs; getReportUrl answers null while there is no URL.
     */
    public interface Provider {
        String getAppId();

        String getReportUrl(String path);

        Map<String, String> getHeaders(String content);

        boolean shouldReport(ReportEvent request);

        Map<String, Object> getCommonParams();
    }
}
