/*
 * Static logging front end that forwards to android.util.Log only when a call's priority is at or
 * above one shared threshold. Every public logging overload funnels into logInternal with its own
 * fixed priority. The Throwable-only overloads pass an empty message, so only the exception lines
 * are written. The threshold starts at ERROR and is changed for all callers at once by
 * setLogEnabled or setLogLevel. Each accepted call writes up to three separate lines and returns
 * the summed println results, or 0 when the call is filtered out.
 */
package com.zennelor.nexsign.client.uaf.client.common;

/**
 * Class to log like android.util.Log
 */
public final class Log {

    /**
     * Shared minimum priority; calls below it are dropped, so with the default only the e
     * overloads produce output.
     */
    private static int logLevel = android.util.Log.ERROR;

    private Log() {
        // Throwing here means the class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    private static int logInternal(int priority, String tag, String msg, Throwable throwable) {
        // Android priorities rise from VERBOSE (2) to ERROR (6), so with the default threshold of
        // 6 a d call at priority 3 returns 0 without printing.
        if (logLevel > priority)
            return 0;
        int ret = 0;
        // msg must not be null because isEmpty is called on it; an empty msg prints nothing, which
        // the Throwable-only overloads rely on.
        if (!msg.isEmpty()) {
            ret += android.util.Log.println(priority, tag, msg);
        }
        if (throwable != null) {
            // Only messages are printed, cause first and then the throwable's own, never stack
            // traces; String.valueOf turns a null message into the text null.
            if (throwable.getCause() != null) {
                ret += android.util.Log.println(priority, tag, String.valueOf(throwable.getCause().getMessage()));
            }
            ret += android.util.Log.println(priority, tag, String.valueOf(throwable.getMessage()));
        }
        return ret;
    }

    /**
     * @see android.util.Log#d(String, String)
     */
    public static int d(String tag, String msg) {
        return logInternal(android.util.Log.DEBUG, tag, msg, null);
    }

    /**
     * @see android.util.Log#d(String, String, Throwable)
     */
    public static int d(String tag, String msg, Throwable tr) {
        return logInternal(android.util.Log.DEBUG, tag, msg, tr);
    }

    public static int d(String tag, Throwable tr) {
        return d(tag, "", tr);
    }

    /**
     * @see android.util.Log#e(String, String)
     */
    public static int e(String tag, String msg) {
        return logInternal(android.util.Log.ERROR, tag, msg, null);
    }

    /**
     * @see android.util.Log#e(String, String, Throwable)
     */
    public static int e(String tag, String msg, Throwable tr) {
        return logInternal(android.util.Log.ERROR, tag, msg, tr);
    }

    public static int e(String tag, Throwable tr) {
        return e(tag, "", tr);
    }

    /**
     * @see android.util.Log#getStackTraceString(Throwable)
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * @see android.util.Log#i(String, String)
     */
    public static int i(String tag, String msg) {
        return logInternal(android.util.Log.INFO, tag, msg, null);
    }

    /**
     * @see android.util.Log#i(String, String, Throwable)
     */
    public static int i(String tag, String msg, Throwable tr) {
        return logInternal(android.util.Log.INFO, tag, msg, tr);
    }

    public static int i(String tag, Throwable tr) {
        return i(tag, "", tr);
    }

    public static void setLogEnabled(boolean enabled) {
        // Enabling opens every priority; disabling returns to the ERROR-only default rather than
        // to any level set earlier through setLogLevel.
        logLevel = enabled ? android.util.Log.VERBOSE : android.util.Log.ERROR;
    }

    /**
     * @param level see {@link android.util.Log#DEBUG}, {@link android.util.Log#ERROR}
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * @see android.util.Log#v(String, String)
     */
    public static int v(String tag, String msg) {
        return logInternal(android.util.Log.VERBOSE, tag, msg, null);
    }

    /**
     * @see android.util.Log#v(String, String, Throwable)
     */
    public static int v(String tag, String msg, Throwable tr) {
        return logInternal(android.util.Log.VERBOSE, tag, msg, tr);
    }

    public static int v(String tag, Throwable tr) {
        return v(tag, "", tr);
    }

    /**
     * @see android.util.Log#w(String, String)
     */
    public static int w(String tag, String msg) {
        return logInternal(android.util.Log.WARN, tag, msg, null);
    }

    /**
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static int w(String tag, String msg, Throwable tr) {
        return logInternal(android.util.Log.WARN, tag, msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        return w(tag, "", tr);
    }
}
