/*
 * Queues requests to the SDK's ad server and runs each one as an Rx Single. The URL is built from
 * the host and the ad unit, fetched on the io scheduler, and parsed into a VideoAd or into a pair
 * of preload settings and assets. The result is then delivered on the main thread. Errors never
 * travel as exceptions: fetch and the parse step return an AdLoadError as an ordinary value, and
 * the subscriber tells values from errors by type. Tasks are matched to a waiting request by
 * callback identity when removed, and cancel disposes the running subscription.
 */
package com.fenreria.sdk.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.JsonUtils;
import com.fenreria.sdk.NetworkUtil;
import com.fenreria.sdk.PreloadResult;
import com.fenreria.sdk.StreamUtils;
import com.fenreria.sdk.VideoAsset;
import com.fenreria.sdk.launch.AdError;
import com.fenreria.sdk.launch.HostConfig;
import com.fenreria.sdk.launch.SdkContext;
import com.fenreria.sdk.launch.SdkState;
import com.fenreria.sdk.media.VideoAdInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Queued requests to the SDK's server for ads and cache settings.
 */
class FetchQueue {
    /**
     * A plain LinkedList, so poll on an empty queue returns null rather than throwing.
     */
    private final LinkedList<FetchTask> tasks = new LinkedList<>();

    void add(FetchTask task) {
        tasks.add(task);
    }

    FetchTask poll() {
        return tasks.poll();
    }

    /**
     * Same identity match as DownloadQueue; remove(null) drops every task that was made with a
     * null callback.
     */
    void remove(VideoAdLoadCallback callback) {
        for (Iterator<FetchTask> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().getCallback() == callback) {
                it.remove();
            }
        }
    }

    /**
     * One request (type 1 preload, 2 an ad) for an ad unit to the SDK's server (HostConfig's
     * setting, else the config's API host). Answers come on the main thread and stop after cancel.
     * The server answers {"code": 0, "data": {...}}: for an ad, "ad" (AdvertData), "creative" and
     * "video" (VideoAdInfo); for a preload, "settings" and "assets". A non-zero code reaches the
     * callback with its message; no network or no answer fails with 5007, a bad answer with 4001.
     */
    static class FetchTask {
        private static final String AD_PATH = "/v1/ad";
        private static final String PRELOAD_PATH = "/v1/ad/preload";
        private static final Gson GSON = new Gson();
        private final String adUnitId;
        private final VideoAdConfig config;
        /**
         * Only getType reports this value; which request runs depends on whether preload or one of
         * the load methods is called.
         */
        private final int type;
        private final VideoAdLoadCallback callback;
        /**
         * Each get call sets this and replaces any earlier request, so cancel disposes only the
         * latest one.
         */
        private io.reactivex.disposables.Disposable request;

        FetchTask(String adUnitId, VideoAdConfig config, int type, VideoAdLoadCallback callback) {
            this.adUnitId = adUnitId;
            this.config = config;
            this.type = type;
            this.callback = callback;
        }

        int getType() {
            return type;
        }

        VideoAdLoadCallback getCallback() {
            return callback;
        }

        void cancel() {
            if (request != null) {
                request.dispose();
            }
        }

        /**
         * This plain ad request sends no crids parameter.
         */
        void loadFromNetwork(VideoAdLoadCallback cb) {
            get(AD_PATH, null, FetchTask::toVideoAd, cb::onAdLoaded, cb::onAdLoadFailure);
        }

        /**
         * Asks for an ad among the cached creatives (their ids in "crids").
         */
        void loadFromCache(List<VideoAsset> cached, VideoAdLoadCallback cb) {
            // Example: cached assets with crids a1 and b2 send crids=a1,b2. An empty cache sends
            // crids with an empty value, not without the parameter, because the joined string is
            // empty but not null.
            List<String> crids = new ArrayList<>();
            for (VideoAsset a : cached) {
                crids.add(a.getCrid());
            }
            get(AD_PATH, TextUtils.join(",", crids), FetchTask::toVideoAd, cb::onAdLoaded, cb::onAdLoadFailure);
        }

        @SuppressWarnings("unchecked")
        void preload(PreloadCallback cb) {
            get(PRELOAD_PATH, null, data -> {
                // Missing assets become an empty list, so the callback never gets null for them;
                // missing settings stay null.
                List<VideoAsset> assets = GSON.fromJson(data.get("assets"), new TypeToken<List<VideoAsset>>() {
                }.getType());
                // get carries a single value, so both results ride in one Object array, and the
                // consumer casts them back by position.
                return new Object[]{GSON.fromJson(data.get("settings"), PreloadResult.class),
                        assets != null ? assets : new ArrayList<VideoAsset>()};
            }, r -> cb.onAdLoaded((PreloadResult) r[0], (List<VideoAsset>) r[1]), cb::onAdLoadFailure);
        }

        private static VideoAd toVideoAd(JsonObject data) {
            // Gson turns a missing "ad" into null, in which case the VideoAd has no data and
            // isReady stays false.
            AdvertData ad = GSON.fromJson(data.get("ad"), AdvertData.class);
            JsonElement creative = data.get("creative");
            // The creative is parsed only when it is a JSON object; otherwise the ad keeps no
            // AdObject and cannot become ready.
            if (ad != null && creative != null && creative.isJsonObject()) {
                ad.setAdObject(AdObject.parse(creative.toString(), ad.getStyleId()));
            }
            VideoAdInfo info = GSON.fromJson(data.get("video"), VideoAdInfo.class);
            // The video's URL also serves as the media URL that DownloadQueue downloads and
            // caches.
            return new VideoAd(ad, info, info != null ? info.getUrl() : null);
        }

        /**
         * Fetching and parsing run on io and never throw; the main thread gets the value or the
         * error, unless the task was cancelled.
         */
        @SuppressWarnings("unchecked")
        private <T> void get(String path, String crids, Function<JsonObject, T> parse, Consumer<T> ok,
                             Consumer<AdError> fail) {
            // An override base URL wins; otherwise https is put in front of the state's API host,
            // and with neither there is no URL.
            String base = HostConfig.getInstance().getOverride().getBaseUrl();
            if (base == null && !TextUtils.isEmpty(SdkState.getInstance().apiHost)) {
                base = "https://" + SdkState.getInstance().apiHost;
            }
            String url = null;
            // Example: base B, path /v1/ad, unit u1 and type reward_video give
            // B/v1/ad?wid=u1&type=reward_video.
            if (base != null) {
                Uri.Builder b = Uri.parse(base + path).buildUpon()
                        .appendQueryParameter("wid", adUnitId)
                        .appendQueryParameter("type", config.getAdType());
                if (crids != null) {
                    b.appendQueryParameter("crids", crids);
                }
                url = b.build().toString();
            }
            // The lambda needs a final copy. A null URL still goes through the Single, so its
            // failure reaches the callback on the main thread like any other.
            final String requestUrl = url;
            request = Single.fromCallable(() -> {
                Object answer = fetch(requestUrl);
                try {
                    // A parse failure becomes 4001 here, so the callable always yields a value,
                    // either the parsed result or an AdError.
                    return answer instanceof JsonObject ? parse.apply((JsonObject) answer) : answer;
                } catch (Exception e) {
                    return new AdLoadError(4001, "Invalid data format.");
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                        // AdError values take the failure path; anything else is the parsed
                        // result, cast back to the caller's type.
                        if (r instanceof AdError) {
                            fail.accept((AdError) r);
                        } else {
                            ok.accept((T) r);
                        }
                    });
        }

        /**
         * The answer's data object, or an AdLoadError.
         */
        private static Object fetch(String url) {
            Context context = SdkContext.getInstance().getContext();
            // With no context the connectivity check is skipped and the request is tried anyway.
            if (url == null || context != null && !NetworkUtil.isConnected(context)) {
                return new AdLoadError(5007, url == null ? "No server host." : "Network unavailable.");
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try {
                    c.setConnectTimeout(15_000);
                    c.setReadTimeout(15_000);
                    // Any status other than 200 fails with 5007 and the status in the message, and
                    // the body is not read.
                    if (c.getResponseCode() != 200) {
                        return new AdLoadError(5007, "Ad request failed: HTTP " + c.getResponseCode());
                    }
                    String body;
                    try (InputStream in = c.getInputStream()) {
                        body = StreamUtils.readString(in, "utf-8");
                    }
                    // A body that is not a JSON object throws a runtime exception, which the
                    // handler below maps to 4001.
                    JsonObject root = JsonParser.parseString(body).getAsJsonObject();
                    int code = JsonUtils.getInt(root, "code", 0);
                    JsonObject data = JsonUtils.getObject(root, "data");
                    // Example: {"code": 3, "msg": "m"} gives error 3 with message m, and {"code":
                    // 0} without data gives 4001 with the default text.
                    if (code != 0 || data == null) {
                        return new AdLoadError(code != 0 ? code : 4001, JsonUtils.getString(root, "msg", "Invalid data format."));
                    }
                    return data;
                } finally {
                    // disconnect runs on every path, including the early error returns.
                    c.disconnect();
                }
            } catch (IOException e) {
                // Connection and read failures, including the 15-second connect or read timeouts,
                // map to 5007.
                return new AdLoadError(5007, "Ad request failed: " + e);
            } catch (RuntimeException e) {
                return new AdLoadError(4001, "Invalid data format.");
            }
        }
    }
}
