/*
 * Runs the init request on the io scheduler and turns every outcome into an Answer: a parsed
 * SdkConfig on success, otherwise a code, a message and the raw body. The main-thread subscriber
 * calls onSuccess or onFailure depending on whether config is set. The codes are -1 for no network
 * or a failed send, -2 when no base URL is set, the HTTP status for anything other than 200, the
 * server's own code when it is nonzero, and -3 for a config that is missing or cannot be parsed.
 */
package com.fenreria.sdk;

import android.content.Context;

import com.fenreria.sdk.launch.HostConfig;
import com.fenreria.sdk.launch.SdkContext;
import com.fenreria.sdk.launch.SdkState;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the SDK's server (HostConfig's setting) for the app's config: a JSON POST to PATH with the
 * app key, the advertising id and a sign over key, time and secret; the answer is
 * {"code": 0, "msg": ..., "data": {SdkConfig}}.
 */
public class InitApi {
    public static final String PATH = "/v1/sdk/init";

    /**
     * The request runs on the io scheduler and its answer comes on the main thread, always after
     * this returns the handle.
     */
    public static Disposable request(String appKey, String appSecret, String advertiserId,
                                     RequestCallback<SdkConfig> cb) {
        io.reactivex.disposables.Disposable d = Single.fromCallable(() -> fetch(appKey, appSecret, advertiserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    if (answer.config != null) {
                        cb.onSuccess(answer.config);
                    } else {
                        cb.onFailure(answer.code, answer.message, answer.extra);
                    }
                });
        // Disposing the subscription stops the callback; the method reference turns it into the
        // SDK's own Disposable.
        return d::dispose;
    }

    private static Answer fetch(String appKey, String appSecret, String advertiserId) {
        Context context = SdkContext.getInstance().getContext();
        // With no context yet, the network check is skipped and the request is still tried.
        if (context != null && !NetworkUtil.isConnected(context)) {
            return new Answer(-1, "network unavailable", null);
        }
        String base = HostConfig.getInstance().getOverride().getBaseUrl();
        if (base == null) {
            return new Answer(-2, "no server host set", null);
        }
        // The same ts goes into both the body and the sign: appKey "k", ts 1000 and secret "s"
        // give hash("k1000s"), and the secret itself is not sent.
        long ts = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("appKey", appKey);
        body.addProperty("advertiserId", advertiserId);
        body.addProperty("sdkVersion", SdkState.getInstance().sdkVersion);
        body.addProperty("os", SdkState.getInstance().osVersion);
        body.addProperty("ts", ts);
        body.addProperty("sign", HashUtil.hash(appKey + ts + appSecret));
        HttpPost res;
        try {
            // PATH is appended as is, so a base that ends in "/" gives a double slash.
            res = HttpPost.post(base + PATH, body.toString(), null);
        } catch (Exception e) {
            return new Answer(-1, e.toString(), null);
        }
        if (res.code != 200) {
            return new Answer(res.code, "HTTP " + res.code, res.body);
        }
        try {
            JsonObject root = JsonParser.parseString(res.body).getAsJsonObject();
            // A missing or non-numeric code counts as 0, meaning success.
            int code = JsonUtils.getInt(root, "code", 0);
            JsonElement data = root.get("data");
            if (code != 0 || data == null || !data.isJsonObject()) {
                // When the code is 0 but there is no data object, -3 is used so that a failure
                // never carries code 0; the message falls back to "no config".
                return new Answer(code != 0 ? code : -3, JsonUtils.getString(root, "msg", "no config"), res.body);
            }
            Answer answer = new Answer(0, null, null);
            answer.config = new Gson().fromJson(data, SdkConfig.class);
            return answer;
        } catch (RuntimeException e) {
            // Catches a body that is not JSON, a root that is not an object, and Gson failures
            // while mapping data.
            return new Answer(-3, "bad config: " + e, res.body);
        }
    }

    private static class Answer {
        final int code;
        final String message;
        final String extra;
        /**
         * Set only on success; a non-null value is what the subscriber takes as success.
         */
        SdkConfig config;

        Answer(int code, String message, String extra) {
            this.code = code;
            this.message = message;
            this.extra = extra;
        }
    }
}
