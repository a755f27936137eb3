/*
 * Reads and writes single typed values in one private SharedPreferences file named authAppPref,
 * which every method opens by that same name. Getters return false, 0, 0L or an empty string when
 * a key is absent. Each setter opens its own editor and commits synchronously, returning whether
 * the write reached storage.
 */
package com.zennelor.nexsign.client.uma.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Key names meant for the getters and setters below; any other string key is stored the same
     * way.
     */
    public static final String PUSH_REGISTRATION_ID = "regId";
    public static final String TERMS_AGREEMENT_STATUS_SINGLE = "termsAgreementStatusSingle";
    public static final String TERMS_AGREEMENT_STATUS_SVPN = "termsAgreementStatusSvpn";
    public static final String USER_ID_SINGLE = "userIdSingle";
    public static final String USER_ID_SVPN = "userIdSvpn";
    public static final String SAMSUNG_PASS_SUPPORT = "samsungPassSupport";

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
        return prefs.edit();
    }

    /**
     * Removes every entry in the file, not only the keys declared above, and reports whether the
     * commit succeeded.
     */
    public static boolean clearValue(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        return editor.commit();
    }

    /**
     * Reading a key that was stored with a different type, such as one written by setValue(int),
     * throws ClassCastException rather than returning the default.
     */
    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static long getLongValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0L);
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Each overload commits exactly one value, so writing several keys costs one synchronous disk
     * write per call. commit returns false if the write fails.
     */
    public static boolean setValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean setValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean setValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        return editor.commit();
    }
}
