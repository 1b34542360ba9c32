/*
 * Filters android.util.Log output by a static logLevel that setLogLevel can change; error and
 * debug messages alike are written with Log.e.
 */
package com.syrevio;

import android.util.Log;

public class Logger {

    static public int logLevel = 1;

    static public void logError(String tag, String msg) {
        // VERBOSE is 2 and DEBUG is 3, so the default of 1 prints both, while a level of 3 prints
        // only logDebug.
        if (logLevel <= Log.VERBOSE) {
            Log.e(tag, msg);
        }
    }

    static public void logErrorWithCause(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.VERBOSE) {
            Log.e(tag, msg, tr);
        }
    }

    static public void logDebug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.e(tag, msg);
        }
    }

    static public void setLogLevel(int level) {
        logLevel = level;
    }
}
