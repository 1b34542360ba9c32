package com.melmerio.appsdk.services;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's legacy Canvas, with drawPoint, which the legacy shadow leaves out, drawn into the
 * canvas's bitmap as Skia draws a point with a hairline paint: without anti-aliasing the pixel at
 * (x, y); with it the one-pixel square centred on (x, y), each pixel inked by the part of the square
 * it holds (a quarter each for the four around a whole x and y). The ink is the alpha of the paint's
 * colour (the legacy Paint's getAlpha does not follow setColor). Registered for every test in
 * robolectric.properties, so that all test classes share one sandbox.
 */
@Implements(Canvas.class)
public class PointCanvas extends ShadowLegacyCanvas {

    @Implementation
    protected void drawPoint(float x, float y, Paint paint) {
        Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
        float half = paint.isAntiAlias() ? 0.5f : 0;
        for (int py = (int) Math.floor(y - half); py <= Math.floor(y + half); py++) {
            for (int px = (int) Math.floor(x - half); px <= Math.floor(x + half); px++) {
                float part = half == 0 ? 1 : held(px, x) * held(py, y);
                if (part > 0 && px >= 0 && py >= 0 && px < target.getWidth() && py < target.getHeight()) {
                    int a = Color.alpha(target.getPixel(px, py));
                    int ink = Math.round(Color.alpha(paint.getColor()) * part);
                    target.setPixel(px, py, (a + ink * (255 - a) / 255) << 24 | (paint.getColor() & 0xffffff));
                }
            }
        }
    }

    /** The part of pixel column (or row) p that the square centred on c holds. */
    private static float held(int p, float c) {
        return Math.min(p + 1, c + 0.5f) - Math.max(p, c - 0.5f);
    }
}
