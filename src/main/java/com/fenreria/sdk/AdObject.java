/*
 * Turns creative JSON into an AdObject, or its FlowImgBAdObject subclass, and back again. Gson
 * maps the plain keys such as target and video but skips every @FieldId field. Those fields are
 * filled and written by hand through reflection, each matched to the element of the "assets" array
 * whose "id" equals the annotation's id. toJson writes the same layout that parse reads: it tags
 * each non-null asset with its id and leaves out the array when no asset is set.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.ad.AdTarget;
import com.fenreria.sdk.launch.model.FieldId;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad's creative: its click target and video, plus what its style adds (FlowImgBAdObject).
 * A style's @FieldId fields travel as numbered assets:
 * {"target":{..},"video":{"url":..},"assets":[{"id":1,"text":"Title"},{"id":4,"items":[{"url":..}]}]}.
 */
public class AdObject {
    private static final String STYLE_FLOW_IMG_B = "flow_img_b";
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(FieldId.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    @SerializedName("target")
    private AdTarget target;
    @SerializedName("video")
    private Video video;

    public AdTarget getTarget() {
        return target;
    }

    public Video getVideo() {
        return video;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * The creative of the style's class, or null when the JSON does not parse.
     */
    public static AdObject parse(String json, String styleId) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // Only "flow_img_b" picks the subclass; any other styleId, null included, gives a
            // plain AdObject.
            AdObject ad = GSON.fromJson(o, STYLE_FLOW_IMG_B.equals(styleId) ? FlowImgBAdObject.class : AdObject.class);
            JsonElement assets = o.get("assets");
            if (assets != null && assets.isJsonArray()) {
                // Every matching element is applied in turn, so when two elements share an id the
                // later one wins: [{"id":1,"text":"A"},{"id":1,"text":"B"}] leaves the id-1 field
                // as Text(B).
                for (Field f : assetFields(ad.getClass())) {
                    int id = f.getAnnotation(FieldId.class).id();
                    for (JsonElement a : assets.getAsJsonArray()) {
                        // Elements that are not objects, and ids that are missing or not
                        // primitives, are skipped; a non-numeric string id makes getAsInt throw,
                        // and the catch then turns the whole parse into null.
                        JsonElement aid = a.isJsonObject() ? a.getAsJsonObject().get("id") : null;
                        if (aid != null && aid.isJsonPrimitive() && aid.getAsInt() == id) {
                            // The element is decoded as the field's declared type, so its "id" key
                            // is ignored unless that type has a field for it.
                            f.set(ad, GSON.fromJson(a, f.getType()));
                        }
                    }
                }
            }
            return ad;
        } catch (RuntimeException | IllegalAccessException e) {
            return null;
        }
    }

    public static String toJson(AdObject adObject) {
        if (adObject == null) {
            return null;
        }
        JsonObject o = GSON.toJsonTree(adObject).getAsJsonObject();
        JsonArray assets = new JsonArray();
        try {
            for (Field f : assetFields(adObject.getClass())) {
                Object value = f.get(adObject);
                if (value != null) {
                    JsonObject a = GSON.toJsonTree(value).getAsJsonObject();
                    // The id is added after serialization, so it replaces any "id" key the value
                    // produced itself.
                    a.addProperty("id", f.getAnnotation(FieldId.class).id());
                    assets.add(a);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (assets.size() > 0) {
            o.add("assets", assets);
        }
        return o.toString();
    }

    private static List<Field> assetFields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        // Walks up to but not including Object, so a subclass gets its own asset fields first and
        // then those declared in its superclasses.
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(FieldId.class)) {
                    // Makes private fields reachable for the get and set calls in parse and
                    // toJson.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    public static class Video {
        @SerializedName("url")
        private String videoUrl;

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
