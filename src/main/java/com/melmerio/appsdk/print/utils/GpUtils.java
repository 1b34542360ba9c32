package com.melmerio.appsdk.print.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helper of the external printers; the same as com.melmerio.utils.GpUtils.
 */
public final class GpUtils {

    private GpUtils() {
    }

    /** One byte a pixel, row by row: 1 for a black dot, 0 for white. */
    public static byte[] bitmapToBWPix(Bitmap bmp) {
        return com.melmerio.utils.GpUtils.bitmapToBWPix(bmp);
    }
}
