/*
 * Null-tolerant readers for single keys. A null object, a missing key or a value of the wrong JSON
 * kind gives the default for scalars, and null for arrays and objects. Scalar reads go through
 * primitive first, which rejects JSON null, arrays and objects.
 */
package com.fenreria.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads one key of a JsonObject; a missing key or a value of another type gives the default.
 */
public class JsonUtils {
    private static JsonElement primitive(JsonObject o, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        // A JSON null is a JsonNull, not a primitive, so it also falls back to the default.
        return e != null && e.isJsonPrimitive() ? e : null;
    }

    public static String[] getStringArray(JsonObject o, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        JsonArray array = e.getAsJsonArray();
        String[] out = new String[array.size()];
        for (int i = 0; i < out.length; i++) {
            JsonElement item = array.get(i);
            // Items that are not primitives become null but keep their slot, and others become
            // their text, so [1,true,{}] gives {"1","true",null}.
            out[i] = item.isJsonPrimitive() ? item.getAsString() : null;
        }
        return out;
    }

    public static int getInt(JsonObject o, String key, int def) {
        JsonElement e = primitive(o, key);
        // A fraction is truncated, so 2.9 gives 2, while a numeric string such as "5" gives the
        // default.
        return e != null && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : def;
    }

    public static JsonObject getObject(JsonObject o, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static String getString(JsonObject o, String key, String def) {
        JsonElement e = primitive(o, key);
        // Any primitive is accepted and turned into text, so the number 12 gives "12".
        return e != null ? e.getAsString() : def;
    }

    public static boolean getBoolean(JsonObject o, String key, boolean def) {
        JsonElement e = primitive(o, key);
        // Only a real boolean counts; the string "true" gives the default.
        return e != null && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : def;
    }
}
