/*
 * Filters log lines by a global level threshold and a debug switch, then hands the lines that pass
 * to PushLogFile.writeLog as tag, tab, message. init turns the switch on for the value Y and picks
 * the log directory; setLevel maps a level word to the threshold. All state is static and shared
 * by every caller.
 */
package com.client.push.library.common;

import android.content.Context;

public class PushLog {

    public static boolean debugOn = false;
    public static boolean enabled = true;
    /**
     * Starts at 0, the same as LEVEL_ALL, so until setLevel runs every method passes the level
     * test.
     */
    public static int currentLevel;

    /**
     * Thresholds rise with severity: setLevel("WARN") stores 4, so logInfo (4 <= 3) is dropped
     * while logWarn and logError pass; LEVEL_OFF at 999 exceeds every method's level.
     */
    public static int LEVEL_ALL = 0;
    public static int LEVEL_VERBOSE = 1;
    public static int LEVEL_DEBUG = 2;
    public static int LEVEL_INFO = 3;
    public static int LEVEL_WARN = 4;
    public static int LEVEL_ERROR = 5;
    public static int LEVEL_OFF = 999;

    public static void logVerbose(String tag, String message) {

        if (currentLevel <= LEVEL_VERBOSE && debugOn)
            PushLogFile.writeLog("%s" + " \t " + "%s", tag, message);
    }

    public static void logDebug(String tag, String message) {

        if (currentLevel <= LEVEL_DEBUG && debugOn)
            PushLogFile.writeLog("%s" + " \t " + "%s", tag, message);
    }

    public static void logInfo(String tag, String message) {

        if (currentLevel <= LEVEL_INFO && debugOn)
            PushLogFile.writeLog("%s" + " \t " + "%s", tag, message);
    }

    public static void logWarn(String tag, String message) {

        if (currentLevel <= LEVEL_WARN && debugOn)
            PushLogFile.writeLog("%s" + " \t " + "%s", tag, message);
    }

    public static void logError(String tag, String message) {

        if (currentLevel <= LEVEL_ERROR && debugOn)
            PushLogFile.writeLog("%s" + " \t " + "%s", tag, message);
    }

    public static void logErrorWithThrowable(String tag, String message,
                                             Throwable t) {

        if (currentLevel <= LEVEL_ERROR && debugOn)
            PushLogFile.writeLog("%s" + " \t " + "%s", tag, message);
    }

    public static void setEnabled(boolean isOn) {
        enabled = isOn;
    }

    public static void disable() {
        debugOn = false;
    }

    public static void init(Context context, String logState,
                            boolean isExternalSave) {

        // Any value other than Y leaves debugOn as it was rather than clearing it; a null logState
        // throws.
        if (logState.equals("Y")) {
            debugOn = true;
            PushLogFile.initLogDir(context, isExternalSave);
        }

    }

    public static void setLevel(String logLevel, Context context) {

        // Matching is case-sensitive: Y means everything, and any unrecognised word, such as
        // lower-case error, turns logging off.
        if (logLevel.equals("Y")) {
            PushLog.currentLevel = LEVEL_ALL;
        } else if (logLevel.equals("ERROR")) {
            PushLog.currentLevel = LEVEL_ERROR;
        } else if (logLevel.equals("WARN")) {
            PushLog.currentLevel = LEVEL_WARN;
        } else if (logLevel.equals("INFO")) {
            PushLog.currentLevel = LEVEL_INFO;
        } else if (logLevel.equals("DEBUG")) {
            PushLog.currentLevel = LEVEL_DEBUG;
        } else if (logLevel.equals("VERBOSE")) {
            PushLog.currentLevel = LEVEL_VERBOSE;
        } else {
            PushLog.currentLevel = LEVEL_OFF;
        }
    }
}
