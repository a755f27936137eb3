/*
 * Parses JSON text into an instance of a given Serializable class using one shared Gson object,
 * built once when the class loads.
 */
package com.zennelor.nexsign.client.templatemanager.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public final class GsonUtil {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static <T extends Serializable> T fromJson(String json, Class<T> classOfT) {
        return (T)gson.fromJson(json, classOfT);
    }
}
