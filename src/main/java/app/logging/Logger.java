/*
 * Static logging front end that filters each call by a global threshold and sends it to the
 * platform log, to FileLogger, or both, depending on two flags. The many entry points are aliases
 * that end in debug, info, verbose, warn, error or write. The tag is given as a string, taken from
 * a class's simple name, or fixed to "Push". setLevel and the enable methods change the shared
 * static state that every call reads.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

public class Logger
{
    /**
     * Severity rises with the number, and a call passes when level is at most its own constant, so
     * raising level silences the lower ones. Example: with level 4 (WARN), warn passes as 4 <= 4
     * and error as 4 <= 5, while info fails because 4 <= 3 is false.
     */
    public static int LEVEL_ERROR = 5;
    public static int LEVEL_WARN = 4;
    public static int LEVEL_INFO = 3;
    public static int LEVEL_DEBUG = 2;
    public static int LEVEL_VERBOSE = 1;
    public static int LEVEL_ON = 0;
    /**
     * No method's threshold reaches 999, so this value silences every call.
     */
    public static int LEVEL_DEFAULT = 999;

    /**
     * Starts at 0, the int default, which equals LEVEL_ON, so everything is logged until setLevel
     * runs.
     */
    public static int level;

    public static boolean consoleEnabled = true;
    public static boolean fileEnabled = false;
    public static boolean debugEnabled = false;

    /**
     * Shared path for the calls that may carry a Throwable: the stack trace is appended after a
     * newline. When no Throwable is given, String.valueOf turns a null text into "null".
     */
    private static void write(int minLevel, int priority, String TAG, String text, Throwable t) {
        if (level <= minLevel) {
            String message = t == null ? String.valueOf(text) : text + "\n" + Log.getStackTraceString(t);

            if (consoleEnabled) {
                Log.println(priority, TAG, message);
            }

            if (fileEnabled) {
                // The file line is the tag, a tab between spaces, then the whole message including
                // any stack trace.
                FileLogger.writeLog("%s \t %s", TAG, message);
            }
        }
    }

    private static String tag(Class<?> type) {
        return type.getSimpleName();
    }

    public static void debug(String TAG, String text)
    {
        if (level <= LEVEL_DEBUG) {

            if (consoleEnabled) {
                Log.d(TAG, text);
            }

            if (fileEnabled) {
                FileLogger.writeLog("%s \t %s", TAG, text);
            }
        }
    }

    public static void info(String TAG, String text)
    {
        if (level <= LEVEL_INFO) {

            if (consoleEnabled) {
                Log.i(TAG, text);
            }

            if (fileEnabled) {
                FileLogger.writeLog("%s \t %s", TAG, text);
            }
        }
    }

    /**
     * Matches exact, case-sensitive names; any other string, such as "warn", falls to
     * LEVEL_DEFAULT and turns logging off.
     */
    public static void setLevel(String level, Context appContext) {

        if (level.equals("Y")) {
            Logger.level = LEVEL_ON;
        } else if (level.equals("ERROR")) {
            Logger.level = LEVEL_ERROR;
        } else if (level.equals("WARN")) {
            Logger.level = LEVEL_WARN;
        } else if (level.equals("INFO")) {
            Logger.level = LEVEL_INFO;
        } else if (level.equals("DEBUG")) {
            Logger.level = LEVEL_DEBUG;
        } else if (level.equals("VERBOSE")) {
            Logger.level = LEVEL_VERBOSE;
        }
        else {
            Logger.level = LEVEL_DEFAULT;
        }
    }

    public static void verbose(String TAG, String text) {
        if (level <= LEVEL_VERBOSE) {

            if (consoleEnabled) {
                Log.v(TAG, text);
            }

            if (fileEnabled) {
                FileLogger.writeLog("%s \t %s", TAG, text);
            }
        }
    }


    public static void warn(String TAG, String text) {
        if (level <= LEVEL_WARN) {

            if (consoleEnabled) {
                Log.w(TAG, text);
            }

            if (fileEnabled) {
                FileLogger.writeLog("%s \t %s", TAG, text);
            }
        }
    }

    public static void setConsoleEnabled(boolean enabled) {
        Logger.consoleEnabled = enabled;
    }

    public static void error(String TAG, String text) {
        // Unlike the other string-tagged levels, error goes through write, with no Throwable.
        write(LEVEL_ERROR, Log.ERROR, TAG, text, null);
    }

    public static void d(String TAG, String text) {
        debug(TAG, text);
    }

    public static void i(String TAG, String text) {
        info(TAG, text);
    }

    public static void e(String TAG, String text) {
        error(TAG, text);
    }

    public static void log(String TAG, String text) {
        debug(TAG, text);
    }

    public static void logDebug(String TAG, String text) {
        debug(TAG, text);
    }

    // Class-tagged forms: the tag is the class's simple name.

    public static void debug(Class<?> type, String text) {
        debug(tag(type), text);
    }

    public static void debug(Class<?> type, String text, Throwable t) {
        // Goes through write, so the trace is added, while the two-argument debug forms do not add
        // one.
        write(LEVEL_DEBUG, Log.DEBUG, tag(type), text, t);
    }

    public static void d(Class<?> type, String text, Throwable t) {
        debug(type, text, t);
    }

    public static void info(Class<?> type, String text) {
        info(tag(type), text);
    }

    public static void verbose(Class<?> type, String text) {
        verbose(tag(type), text);
    }

    public static void warn(Class<?> type, String text) {
        warn(tag(type), text);
    }

    public static void warn(Class<?> type, String text, Throwable t) {
        write(LEVEL_WARN, Log.WARN, tag(type), text, t);
    }

    public static void warning(Class<?> type, String text) {
        warn(type, text);
    }

    public static void error(Class<?> type, String text) {
        error(tag(type), text);
    }

    public static void error(Class<?> type, String text, Throwable t) {
        write(LEVEL_ERROR, Log.ERROR, tag(type), text, t);
    }

    public static void logException(Class<?> type, String text, Throwable t) {
        error(type, text, t);
    }

    public static void log(Class<?> type, String text) {
        debug(type, text);
    }

    public static void logDebug(Class<?> type, String text) {
        debug(type, text);
    }

    // Untagged forms of the push library: the tag is "Push".

    private static final String PUSH_TAG = "Push";

    public static void debug(String text) {
        debug(PUSH_TAG, text);
    }

    public static void d(String text) {
        debug(PUSH_TAG, text);
    }

    public static void log(String text) {
        debug(PUSH_TAG, text);
    }

    public static void trace(String text) {
        verbose(PUSH_TAG, text);
    }

    public static void verbose(String text) {
        verbose(PUSH_TAG, text);
    }

    public static void info(String text) {
        info(PUSH_TAG, text);
    }

    public static void i(String text) {
        info(PUSH_TAG, text);
    }

    public static void warn(String text) {
        warn(PUSH_TAG, text);
    }

    public static void w(String text) {
        warn(PUSH_TAG, text);
    }

    public static void warning(String text) {
        warn(PUSH_TAG, text);
    }

    public static void error(String text) {
        error(PUSH_TAG, text);
    }

    public static void logError(String text) {
        error(PUSH_TAG, text);
    }

    public static void error(Throwable t) {
        // The text is empty, so the logged message begins with a newline followed by the trace.
        write(LEVEL_ERROR, Log.ERROR, PUSH_TAG, "", t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logRequest(String request) {
        // The prefixes tell requests and responses apart under the shared Push tag; both log at
        // debug level.
        debug(PUSH_TAG, "request: " + request);
    }

    public static void logResponse(String response) {
        debug(PUSH_TAG, "response: " + response);
    }

    /**
     * Logs the stack trace and returns it, so that it can be uploaded too.
     */
    public static String stackTrace(Throwable t) {
        // The trace is returned whether or not the current level lets the error through.
        String trace = getStackTraceString(t);
        error(PUSH_TAG, trace);
        return trace;
    }

    public static String stackTraceString(Throwable t) {
        return stackTrace(t);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * An error log line: time stamp, device and message.
     */
    public static String format(String text) {
        // One timestamp fills both the date (%1$tF) and time (%1$tT) fields, so they cannot
        // disagree; the device model sits between the time stamp and the text.
        return String.format("[%1$tF %1$tT] %2$s %3$s", System.currentTimeMillis(), android.os.Build.MODEL, text);
    }

    public static String buildErrorLog(String text) {
        return format(text);
    }

    public static String buildExceptionLog(Throwable t) {
        return format(getStackTraceString(t));
    }

    // Settings.

    public static void setDebuggable(boolean debuggable) {
        // Only stores the flag; PushConfig.isDebugMode and isLogEnabled read it back.
        Logger.debugEnabled = debuggable;
    }

    public static void setLogFlag(String level, Context appContext) {
        setLevel(level, appContext);
    }

    /**
     * Sets the level first, then the console flag; file logging is left as it was.
     */
    public static void setDebugMode(Context appContext, String level, boolean consoleEnabled) {
        setLevel(level, appContext);
        setConsoleEnabled(consoleEnabled);
    }

    public static void setLogEnabled(Context appContext, String level, boolean consoleEnabled) {
        setDebugMode(appContext, level, consoleEnabled);
    }

    public static void enableFileLog(Context appContext, String level, boolean useExternalStorage) {
        // FileLogger is set up before fileEnabled turns on, so no call reaches writeLog ahead of
        // init.
        FileLogger.init(appContext, useExternalStorage);
        setLevel(level, appContext);
        Logger.fileEnabled = true;
    }

    public static void disableFileLog() {
        // Only clears the flag; the level and console flag stay as they are.
        Logger.fileEnabled = false;
    }
}
