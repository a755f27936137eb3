package com.zennelor.nexsign.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;

/**
 * The one Gson instance behind every spec message's fromJson/toJson. Gson's exceptions reach the
 * callers, which map them to IllegalArgumentException. Numbers inside Object fields (AsmRequest
 * args, AsmResponse responseData) stay integral when they are, so re-serialising them keeps "1"
 * rather than "1.0".
 */
public final class GsonHelper {

    /**
     * Gson is thread-safe, so one instance is shared. LONG_OR_DOUBLE turns a JSON 1 in an Object
     * field into Long 1, not Double 1.0.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private GsonHelper() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * Use this form for generic targets such as lists, which a Class can't express.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}
