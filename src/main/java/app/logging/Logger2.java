package app.logging;

import android.content.Context;
import android.util.Log;

public class Logger2
{
    public static int LEVEL_ERROR = 5;
    public static int LEVEL_WARN = 4;
    public static int LEVEL_INFO = 3;
    public static int LEVEL_DEBUG = 2;
    public static int LEVEL_VERBOSE = 1;
    public static int LEVEL_ON = 0;
    public static int LEVEL_DEFAULT = 999;

    public static int level;

    public static boolean consoleEnabled = true;
    public static boolean fileEnabled = false;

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

    public static void setLevel(String level, Context appContext) {

        if (level.equals("Y")) {
            Logger2.level = LEVEL_ON;
        } else if (level.equals("ERROR")) {
            Logger2.level = LEVEL_ERROR;
        } else if (level.equals("WARN")) {
            Logger2.level = LEVEL_WARN;
        } else if (level.equals("INFO")) {
            Logger2.level = LEVEL_INFO;
        } else if (level.equals("DEBUG")) {
            Logger2.level = LEVEL_DEBUG;
        } else if (level.equals("VERBOSE")) {
            Logger2.level = LEVEL_VERBOSE;
        }
        else {
            Logger2.level = LEVEL_DEFAULT;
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
        Logger2.consoleEnabled = enabled;
    }
}
