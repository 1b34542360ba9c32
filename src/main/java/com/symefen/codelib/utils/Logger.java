package com.symefen.codelib.utils;

import android.util.Log;

import com.ixletra.lib.tools.VsScanTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Log output and the settings of the decoder library. The licence mode and time are fixed (0, 0).
 * The licence server and the image dump folder come from Java system properties
 * (symefen.server.url, symefen.dump.dir): the server is this machine unless the property says
 * otherwise. The licence file is set by CodeUtils.
 */
public class Logger {
    private static final String TAG = "codelib";

    public static final int defaultWidth = 640, defaultHeight = 480;
    public static final int maxWidth = 1280, maxHeight = 960;
    public static final int PREVIEW_WIDTH = 1280, PREVIEW_HEIGHT = 960;

    private static boolean debug = false;
    private static String licenseDir = "/mnt/sdcard/apklic/";
    private static String licenseName = "test";

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    /**
     * dir must end with a separator: the licence file is dir + name.
     */
    public static void setLicensePath(String dir, String name) {
        licenseDir = dir;
        licenseName = name;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void print(String msg) {
        if (debug) Log.v(TAG, msg);
    }

    /**
     * Nothing on the terminal sets a licence mode or time: mode 0 keeps DecoderNative.connect on its
     * checked branch.
     */
    public static int getLicenseMode() {
        return 0;
    }

    public static long getLicenseTime() {
        return 0L;
    }

    /**
     * Base URL of the licence server, ending with "/" (request paths are appended to it).
     */
    public static String getServerUrl() {
        return System.getProperty("symefen.server.url", "http://127.0.0.1:8080/");
    }

    public static String getLicenseDir() {
        return licenseDir;
    }

    public static String getLicenseName() {
        return licenseName;
    }

    public static boolean isUtf8(byte[] data) {
        return VsScanTools.isUTF8(data);
    }

    public static boolean isImageDumpEnabled() {
        return getDumpDir() != null;
    }

    public static String getDumpDir() {
        return System.getProperty("symefen.dump.dir");
    }

    /**
     * Writes the first w*h bytes of a grey image as an 8-bit BMP file dir/fileName.
     */
    public static void saveImage(byte[] grey, int w, int h, String dir, String fileName) {
        int row = (w + 3) & ~3, size = 1078 + row * h;
        ByteBuffer bmp = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(1078)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 8)
                .putInt(0).putInt(row * h).putInt(0).putInt(0).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        // BMP rows run bottom-up, each padded to 4 bytes.
        for (int y = h - 1; y >= 0; y--) {
            bmp.put(grey, y * w, w);
            bmp.position(bmp.position() + row - w);
        }
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(bmp.array());
        } catch (IOException e) {
            error("save image " + fileName + ": " + e);
        }
    }
}
