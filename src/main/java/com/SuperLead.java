/*
 * Wraps a native decoder library. The static initializer loads it and keeps the int returned by
 * InitOnce as a handle that all instances share, and each wrapper method passes that handle to its
 * native call. Decoding goes through decode, which forwards the frame to Scan, and results are
 * read back with getSymbologyData. Symbology settings go through set.
 */
package com;

import android.util.Log;

import com.raldemex.CodeType;

public class SuperLead {
    private static final String TAG = SuperLead.class.getSimpleName();
    /**
     * Stays -1 if loading or InitOnce fails, and every wrapper then passes that -1 to native code
     * unchanged.
     */
    private static int handle = -1;
    static {
        try {
            System.loadLibrary("decoder");
            handle = InitOnce();
        } catch (Exception exc) {
            Log.e(TAG, "Error load \"libdecoder.so\":", exc);
        } catch (Error error) {
            Log.e(TAG, "Error load \"libdecoder.so\":", error);
        }
    }

    private native SymbologyData BarcodeString(int i);

    private static native int InitOnce();

    public static native boolean checkLocalSignature(String str, String str2, String str3, String str4, boolean z, String str5);

    public static native String prepareEncryptedCloudRequestData(String str);

    private static native boolean set(String str, int i, int i2, int i3);

    public static native boolean verifyCloudSignature(String str, String str2, String str3);

    public SymbologyData getSymbologyData() {
        return BarcodeString(handle);
    }

    public int decode(byte[] bArr, int i, int i2) {
        return Scan(bArr, i, i2, handle);
    }

    public static boolean setSymbologyEnabled(String str, int i) {
        // Uses the SymbologyONOFF code type as the option id, so enabling a symbology is an
        // ordinary set call with that option and the value i.
        return set(str, CodeType.SymbologyONOFF.getCodeType(), i, handle);
    }

    public static boolean setSymbologyOption(String str, int i, int i2) {
        return set(str, i, i2, handle);
    }

    public void stopDecoder() {
        Stop(handle);
    }

    public native int Scan(byte[] bArr, int i, int i2, int i3);

    public native int Stop(int i);
}
