package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Stand-in for the Kakao SDK (not served): JSON parsing, handed on to Gson.
 */
public final class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
