package com.melmerio.appsdk.services;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Robolectric's legacy Bitmap, with the pixel copies to and from a byte buffer that Android has for
 * ALPHA_8 (one alpha byte a pixel) and RGB_565 (two bytes a pixel, low byte first as in the
 * terminal's memory) and the legacy shadow leaves out. Registered for every test in
 * robolectric.properties, so that all test classes share one sandbox.
 */
@Implements(Bitmap.class)
public class PixelCopyBitmap extends ShadowLegacyBitmap {

    @RealObject
    private Bitmap bitmap;

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        Bitmap.Config config = bitmap.getConfig();
        if (config != Bitmap.Config.ALPHA_8 && config != Bitmap.Config.RGB_565) {
            super.copyPixelsToBuffer(dst);
            return;
        }
        ByteBuffer out = (ByteBuffer) dst;
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int c : argb) {
            if (config == Bitmap.Config.ALPHA_8) {
                out.put((byte) (c >>> 24));
            } else {
                int p = (c >> 8 & 0xf800) | (c >> 5 & 0x07e0) | (c >> 3 & 0x001f);
                out.put((byte) p).put((byte) (p >> 8));
            }
        }
    }

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (bitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ByteBuffer in = (ByteBuffer) src;
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (in.get() & 0xff) << 24;
        }
        bitmap.setPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
