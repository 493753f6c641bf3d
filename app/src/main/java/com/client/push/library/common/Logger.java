/*
 * Writes the library's logs to logcat under one tag, checking PushLog.enabled on every call so
 * that turning logging on or off takes effect at once.
 */
package com.client.push.library.common;

import android.util.Log;

/**
 * The library's logcat output, on while PushLog is enabled (PushManager.setLogEnabled).
 */
public class Logger {

    private static final String TAG = "PushLib";

    public static void verbose(String message) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (PushLog.enabled) Log.v(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        if (PushLog.enabled) Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (PushLog.enabled) Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        if (PushLog.enabled) Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        if (PushLog.enabled) Log.e(TAG, String.valueOf(message));
    }

    /**
     * Logs only when show is true and logging is enabled.
     */
    public static void infoInternal(boolean show, String message) {
        if (show) info(message);
    }

    public static void warnInternal(boolean show, String message) {
        if (show) warn(message);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /** Logs the exception and returns its stack trace, e.g. for the log upload. */
    public static String formatException(Exception e) {
        // The trace is returned even when logging is off, because only error() checks the flag.
        String trace = getStackTraceString(e);
        error(trace);
        return trace;
    }

    /** The message prefixed with the caller's class, method and line. */
    public static String formatLocation(String message) {
        // Index 0 is this method and index 1 is its caller, giving for example "a.B.run:42
        // message".
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        return caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber() + " " + message;
    }
}
