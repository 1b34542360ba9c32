package org.opencv.core;

/**
 * Stand-in for Core of the modified OpenCV build: a(src, dst, flipCode) is flip (1 around the
 * vertical axis, 0 around the horizontal one, negative both).
 */
public class Core {

    public static void a(Mat src, Mat dst, int flipCode) {
        int ch = src.channels, rowBytes = src.cols * ch;
        byte[] in = new byte[src.rows * rowBytes], out = new byte[in.length];
        src.b(0, 0, in);
        for (int y = 0; y < src.rows; y++) {
            int ty = flipCode <= 0 ? src.rows - 1 - y : y;
            for (int x = 0; x < src.cols; x++) {
                int tx = flipCode != 0 ? src.cols - 1 - x : x;
                System.arraycopy(in, y * rowBytes + x * ch, out, ty * rowBytes + tx * ch, ch);
            }
        }
        dst.create(src.rows, src.cols, (ch - 1) << 3);
        dst.a(0, 0, out);
    }
}
