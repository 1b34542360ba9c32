package com.tormerix.log;

import android.util.Log;

/**
 * System log lines tagged with the simple name of the class that writes them.
 */
public class LogUtil {

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
