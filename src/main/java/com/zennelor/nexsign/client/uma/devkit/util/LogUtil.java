/*
 * Holds five level constants, 0 to 4, and a static level setter, while the tag-and-message methods
 * have empty bodies, so callers can keep their log lines without producing any output.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

public class LogUtil {

    public static final int LEVEL_V = 0;
    public static final int LEVEL_D = 1;
    public static final int LEVEL_I = 2;
    public static final int LEVEL_W = 3;
    public static final int LEVEL_E = 4;

    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    // Logging output is disabled; these calls do nothing.
    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }
}
