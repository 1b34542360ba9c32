package cn.com.lornelix.utils;

import android.util.Log;

/**
 * Reads Android system properties through the platform's hidden android.os.SystemProperties,
 * reached by reflection.
 */
public class SystemProperties {

    private static final String TAG = "SystemProperties";

    /**
     * Returns the value of key, or def when it is not set or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "get " + key + " failed", e);
            return def;
        }
    }
}
