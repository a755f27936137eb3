package com.zennelor.nexsign.util;

/**
 * JSON of the UMA messages; the same Gson as the UAF messages (GsonHelper).
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Delegates, so UMA and UAF messages parse numbers the same way.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GsonHelper.fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return GsonHelper.toJson(src);
    }
}
