package com.melmerio.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for printing and for the small customer display.
 */
public final class GpUtils {

    /** Grey levels below this print as a black dot. */
    private static final int BLACK_BELOW = 128;

    private GpUtils() {
    }

    /**
     * Returns one byte a pixel, row by row (width * height bytes): 1 for a black dot, 0 for
     * white. Transparent parts count as white.
     */
    public static byte[] bitmapToBWPix(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            int grey = (grey(pixels[i]) * a + 255 * (255 - a)) / 255;
            out[i] = (byte) (grey < BLACK_BELOW ? 1 : 0);
        }
        return out;
    }

    /** Returns a grey copy of the same size; alpha is kept, white stays 0xFFFFFFFF. */
    public static Bitmap toGrayscale(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int g = grey(pixels[i]);
            pixels[i] = (pixels[i] & 0xFF000000) | (g << 16) | (g << 8) | g;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Luminance 0..255 of an ARGB colour. */
    static int grey(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return (r * 299 + g * 587 + b * 114) / 1000;
    }
}
