package com.melmerio.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the printer logo.
 */
public final class ImageTools {

    private ImageTools() {
    }

    /**
     * Scales src to w x h and turns it black and white: a pixel whose grey level is above threshold
     * becomes white, every other one black. Transparent parts count as white.
     */
    public static Bitmap convertToBMW(Bitmap src, int w, int h, int threshold) {
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, false);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            int grey = (GpUtils.grey(pixels[i]) * a + 255 * (255 - a)) / 255;
            pixels[i] = grey > threshold ? 0xFFFFFFFF : 0xFF000000;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Scales src to the given width, keeping its aspect ratio. */
    public static Bitmap scaleWidthBitmap(Bitmap src, int width) {
        int height = Math.max(1, src.getHeight() * width / src.getWidth());
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
