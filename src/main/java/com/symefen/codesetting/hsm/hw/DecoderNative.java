/*
 * Wraps native decoder and licensing routines from three shared libraries, plus static helpers
 * that expose device and license details. The instance method connect must run before decodeImage.
 * It fills the shared static deviceInfo and sets the static initialized flag that decodeImage
 * checks. Because both fields are static, one successful connect enables decoding for every
 * instance, and a later failed connect disables it for all of them.
 */
package com.symefen.codesetting.hsm.hw;

import android.content.Context;
import android.text.TextUtils;

import com.symefen.codelib.utils.DeviceInfo;
import com.symefen.codelib.utils.Logger;

public class DecoderNative {

    private static DeviceInfo deviceInfo;
    private static boolean initialized = false;

    static {
        try {
            // The libraries are loaded when the class is first initialized, so the native methods
            // below can resolve only after this block has run.
            System.loadLibrary("synochip_qrcode");
            System.loadLibrary("syno_getparam");
            System.loadLibrary("syno_jni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native int signature(Object thiz, byte[] detail);

    public native int encode(byte[] time, int len, byte[] initvec, int[] key);

    public native int getAAID(byte[] uuid);

    public native String nativeGetAccessId();

    public native String nativeGetAccessIdKey();

    public native String getAPIRevision();

    public native String getDecoderRevision();

    public native int anchorPoint(int[] coords, int sides);

    public native int decode(byte[] data, int width, int height, byte[] out, int[] outlen, byte[] aTowParam);

    public native void disconnectDecoderLibrary();

    public native int connectDecoderLibrary();

    public native String nativeGetKey();

    public native String getSecret();

    public native int nativeReadFile(String path, byte[] buffer);

    public static native int rectImage(byte[] data, int w, int h, byte color, int left, int top, int width, int height);

    /**
     * 获取MAC地址
     */
    public static String getMac() {
        // Returns an empty string rather than dereferencing null while connect has not yet set
        // deviceInfo; getIM and getLoadPath fall back the same way.
        return deviceInfo == null ? "" : deviceInfo.getMac();

    }

    public static String getIM() {
        return deviceInfo == null ? "" : deviceInfo.getIm();
    }

    public static String getID() {
        return deviceInfo.getId();
    }

    /**
     * 获取加载路径
     */
    public static String getLoadPath() {
        return deviceInfo == null ? "" : deviceInfo.getLoadPath();
    }

    public static int getLicenseMode() {
        return Logger.getLicenseMode();
    }

    public static long getLicenseTime() {
        return Logger.getLicenseTime();
    }

    /***
     * @return 许可证文件路径，长度写入 leng[0]
     */
    public static String getLicPath(int[] leng) {
        String info = deviceInfo.getLicPath();
        // The caller must pass an array with at least one element, because the path length is
        // written into its first slot.
        leng[0] = info.length();
        return info;
    }


    public static int getAlgParam(int nIndex) {
        return DeviceInfo.getAlgParam(nIndex);
    }

    public boolean connect(Context ctx) {
        deviceInfo = DeviceInfo.getInstance(ctx);
        deviceInfo.init();
        // License mode 1 marks the decoder ready without checking the MAC or calling
        // connectDecoderLibrary.
        if (Logger.getLicenseMode() == 1) {
            initialized = true;
            return true;
        } else {
            // In any other mode, a null or empty MAC or a non-zero result from the native connect
            // leaves decoding disabled.
            if (TextUtils.isEmpty(deviceInfo.getMac())) {
                initialized = false;
                return false;
            }
            if (connectDecoderLibrary() != 0) {
                initialized = false;
                return false;

            } else {
                initialized = true;
                return true;
            }
        }
    }

    public int decodeImage(byte[] data, int w, int h, byte[] out, int[] outlen, byte[] aTow) {
        if (initialized) {
            return decode(data, w, h, out, outlen, aTow);
        }
        // Returns 1 without touching the buffers while connect has not succeeded.
        return 1;
    }

}
