package com.melmerio.trans.api;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks the signature picture before it is JBIG-encoded (SignActivity, VerticalSignActivity).
 */
public class BmpOper {
    /** Rows of the result: a 240-row signature pad comes out at a third of its size. */
    private static final int OUT_HEIGHT = 80;
    /** Print-head width in dots; a wide pad is scaled to this width instead. */
    private static final int MAX_WIDTH = 384;

    /**
     * Reads the uncompressed 24- or 32-bit BMP at srcPath, scales it to 80 rows (or to 384 columns
     * if it is wider than 384:80), keeping the aspect ratio, and writes it to dstPath as a 1-bit
     * BMP (palette white, black). An output pixel is black if any source pixel it covers is darker
     * than mid-grey, so thin strokes survive. The result is at most 3902 bytes. Both paths may end
     * in a NUL byte. Returns 0 = ok, -1 = the source cannot be read or is not such a BMP, -2 = the
     * result cannot be written.
     */
    public static int BmpTurn240To80(byte[] srcPath, byte[] dstPath) {
        byte[] src;
        try {
            src = readFile(path(srcPath));
        } catch (IOException e) {
            return -1;
        }
        if (src.length < 54 || src[0] != 'B' || src[1] != 'M') {
            return -1;
        }
        int offset = le32(src, 10);
        int w = le32(src, 18);
        int h = le32(src, 22);
        int bits = le16(src, 28);
        if (w <= 0 || h <= 0 || (bits != 24 && bits != 32) || le32(src, 30) != 0) {
            return -1;
        }
        int bpp = bits / 8;
        int stride = (w * bpp + 3) & ~3;
        if (offset < 0 || offset + (long) stride * h > src.length) {
            return -1;
        }

        int dw;
        int dh;
        if ((long) w * OUT_HEIGHT <= (long) h * MAX_WIDTH) {
            dh = OUT_HEIGHT;
            dw = (int) Math.max(1, (long) w * OUT_HEIGHT / h);
        } else {
            dw = MAX_WIDTH;
            dh = (int) Math.max(1, (long) h * MAX_WIDTH / w);
        }
        int dstStride = (dw + 31) / 32 * 4;
        byte[] dst = new byte[62 + dstStride * dh];
        dst[0] = 'B';
        dst[1] = 'M';
        putLe32(dst, 2, dst.length);
        putLe32(dst, 10, 62);
        putLe32(dst, 14, 40);
        putLe32(dst, 18, dw);
        putLe32(dst, 22, dh);
        dst[26] = 1;
        dst[28] = 1;
        putLe32(dst, 34, dstStride * dh);
        putLe32(dst, 46, 2);
        dst[54] = dst[55] = dst[56] = (byte) 0xFF;

        for (int y = 0; y < dh; y++) {
            int sy0 = (int) ((long) y * h / dh);
            int sy1 = Math.max(sy0 + 1, (int) ((long) (y + 1) * h / dh));
            int dstRow = 62 + (dh - 1 - y) * dstStride;
            for (int x = 0; x < dw; x++) {
                int sx0 = (int) ((long) x * w / dw);
                int sx1 = Math.max(sx0 + 1, (int) ((long) (x + 1) * w / dw));
                if (anyDark(src, offset, stride, bpp, h, sx0, sx1, sy0, sy1)) {
                    dst[dstRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }

        try (FileOutputStream out = new FileOutputStream(path(dstPath))) {
            out.write(dst);
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }

    /** Rows are counted from the top; the BMP stores them bottom-up, blue, green, red. */
    private static boolean anyDark(byte[] src, int offset, int stride, int bpp, int h,
            int sx0, int sx1, int sy0, int sy1) {
        for (int sy = sy0; sy < sy1; sy++) {
            int row = offset + (h - 1 - sy) * stride;
            for (int sx = sx0; sx < sx1; sx++) {
                int p = row + sx * bpp;
                int luma = (src[p] & 0xFF) * 114 + (src[p + 1] & 0xFF) * 587 + (src[p + 2] & 0xFF) * 299;
                if (luma < 128 * 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String path(byte[] nulTerminated) {
        int n = 0;
        while (n < nulTerminated.length && nulTerminated[n] != 0) {
            n++;
        }
        return new String(nulTerminated, 0, n);
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int off) {
        return le16(b, off) | le16(b, off + 2) << 16;
    }

    private static void putLe32(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
