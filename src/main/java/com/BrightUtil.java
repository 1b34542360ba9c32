/*
 * Loads the native Bright library when the class is first initialized, logging instead of throwing
 * if loading fails, and exposes one native method that takes a byte array and two ints.
 */
package com;

import android.util.Log;

public class BrightUtil {
    private static final String TAG = BrightUtil.class.getSimpleName();
    static {
        try {
            System.loadLibrary("Bright");
        } catch (Exception exc) {
            Log.e(TAG,"Error loading native library \"libBright.so\":", exc);
        } catch (Error exc2) {
            Log.e(TAG,"Error loading native library \"libBright.so\":", exc2);
        }
    }

    public native int getBright(byte[] bArr, int i, int i2);
}
