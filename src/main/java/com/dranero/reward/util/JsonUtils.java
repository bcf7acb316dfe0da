/*
 * Converts between JSON text and objects with one shared Gson.
 */
package com.dranero.reward.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** null when the text is not JSON of that shape. */
    public static <T> T parseJsonStringToObject(String json, Class<T> type) {
        try {
            // Gson's JsonSyntaxException is a RuntimeException, so malformed text is caught here;
            // null input returns null.
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            EmarLogger.e("json parse error:" + e.getMessage());
            return null;
        }
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
