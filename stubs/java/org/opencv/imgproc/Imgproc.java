package org.opencv.imgproc;

import org.opencv.core.Mat;

/**
 * Stand-in for Imgproc of the modified OpenCV build: a(src, dst, code, dstCn) is the colour
 * conversion, here only code 96 (NV21 to RGBA, BT.601; src has height * 3 / 2 rows).
 */
public class Imgproc {

    public static void a(Mat src, Mat dst, int code, int dstCn) {
        if (code != 96)
            throw new UnsupportedOperationException("colour conversion " + code);
        int w = src.cols(), h = src.rows() * 2 / 3;
        byte[] yuv = new byte[src.rows() * w], rgba = new byte[w * h * 4];
        src.b(0, 0, yuv);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int c = 1192 * Math.max((yuv[y * w + x] & 0xff) - 16, 0);
                int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                int i = (y * w + x) * 4;
                rgba[i] = clamp((c + 1634 * v) >> 10);
                rgba[i + 1] = clamp((c - 833 * v - 400 * u) >> 10);
                rgba[i + 2] = clamp((c + 2066 * u) >> 10);
                rgba[i + 3] = (byte) 255;
            }
        }
        dst.create(h, w, 24);
        dst.a(0, 0, rgba);
    }

    private static byte clamp(int value) {
        return (byte) Math.min(255, Math.max(0, value));
    }
}
