/*
 * Stand-in for the terminal's native JBIG (ITU-T T.82) codec, through which signatures and print
 * images pass. No served package encodes JBIG, so this keeps only the callers' contract: the
 * "compressed" form is the dot data below packed with java.util.zip's deflate, not JBIG, and data
 * encoded on a real terminal does not decode here.
 *
 * Dot data (what the printers take as a logo, see PrinterApiBY.PrnLogo_Api): byte 0 = row width in
 * bytes, byte 1 = number of rows, then the rows top-down, 8 dots a byte, most significant bit
 * first, 1 = black.
 */
package com.melmerio.trans.api;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class JBigEnc {

    /**
     * Encodes a 1-bit BMP file (as BmpOper writes it) into out; outLen gets the length, low byte
     * first. mode (0x31 from every caller) is not used. 0 = ok, -1 = not a 1-bit BMP of at most
     * 2040 x 255 dots, -2 = out is too small.
     */
    public static int JBIGEncode_Api(byte[] bmpFile, int mode, byte[] out, byte[] outLen) {
        if (bmpFile.length < 62 || bmpFile[0] != 'B' || bmpFile[1] != 'M') {
            return -1;
        }
        int offset = le32(bmpFile, 10);
        int w = le32(bmpFile, 18);
        int h = le32(bmpFile, 22);
        int wb = (w + 7) / 8;
        int stride = (wb + 3) & ~3;
        if (le16(bmpFile, 28) != 1 || w <= 0 || h <= 0 || wb > 255 || h > 255
                || offset + stride * h > bmpFile.length) {
            return -1;
        }
        // Palette entry 1 may be white: then the bits are inverted.
        int p = 14 + le32(bmpFile, 14) + 4;
        boolean oneIsBlack = (bmpFile[p] & 0xFF) + (bmpFile[p + 1] & 0xFF) + (bmpFile[p + 2] & 0xFF) < 384;
        byte[] dots = new byte[2 + wb * h];
        dots[0] = (byte) wb;
        dots[1] = (byte) h;
        for (int y = 0; y < h; y++) {
            int row = offset + (h - 1 - y) * stride;
            for (int i = 0; i < wb; i++) {
                int b = oneIsBlack ? bmpFile[row + i] : ~bmpFile[row + i];
                if (i == wb - 1 && w % 8 != 0) {
                    b &= 0xFF00 >> (w % 8);
                }
                dots[2 + y * wb + i] = (byte) b;
            }
        }

        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(dots);
        deflater.finish();
        int n = deflater.deflate(out);
        boolean done = deflater.finished();
        deflater.end();
        if (!done) {
            return -2;
        }
        putLe32(outLen, n);
        return 0;
    }

    /**
     * Decodes inLen bytes of in into dot data in out. outLen gets its length, outHeight the rows and
     * outWidth the dots per row, each 4 bytes low first. 0 = ok, -1 = not data of this codec or out
     * too small.
     */
    public static int JBIGMemDecode_Api(byte[] in, int inLen, byte[] out, byte[] outLen,
            byte[] outHeight, byte[] outWidth) {
        Inflater inflater = new Inflater();
        inflater.setInput(in, 0, inLen);
        int n;
        boolean done;
        try {
            n = inflater.inflate(out);
            done = inflater.finished();
        } catch (DataFormatException e) {
            return -1;
        } finally {
            inflater.end();
        }
        if (!done || n < 2 || n != 2 + (out[0] & 0xFF) * (out[1] & 0xFF)) {
            return -1;
        }
        putLe32(outLen, n);
        putLe32(outHeight, out[1] & 0xFF);
        putLe32(outWidth, (out[0] & 0xFF) * 8);
        return 0;
    }

    /**
     * Writes dot data as a complete 1-bit BMP file (palette white, black) into outBmpFile. Returns
     * the file length, or 0 if the dot data is empty or short, or the file does not fit.
     */
    public static int ToMakeBimap_Api(byte[] outBmpFile, byte[] dots) {
        if (dots == null || dots.length < 2) {
            return 0;
        }
        int wb = dots[0] & 0xFF;
        int h = dots[1] & 0xFF;
        int stride = (wb + 3) & ~3;
        int size = 62 + stride * h;
        if (wb == 0 || h == 0 || dots.length < 2 + wb * h || size > outBmpFile.length) {
            return 0;
        }
        java.util.Arrays.fill(outBmpFile, 0, size, (byte) 0);
        outBmpFile[0] = 'B';
        outBmpFile[1] = 'M';
        putLe32(outBmpFile, 2, size);
        putLe32(outBmpFile, 10, 62);
        putLe32(outBmpFile, 14, 40);
        putLe32(outBmpFile, 18, wb * 8);
        putLe32(outBmpFile, 22, h);
        outBmpFile[26] = 1;
        outBmpFile[28] = 1;
        putLe32(outBmpFile, 34, stride * h);
        putLe32(outBmpFile, 46, 2);
        outBmpFile[54] = outBmpFile[55] = outBmpFile[56] = (byte) 0xFF;
        for (int y = 0; y < h; y++) {
            System.arraycopy(dots, 2 + y * wb, outBmpFile, 62 + (h - 1 - y) * stride, wb);
        }
        return size;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int off) {
        return le16(b, off) | le16(b, off + 2) << 16;
    }

    private static void putLe32(byte[] b, int v) {
        putLe32(b, 0, v);
    }

    private static void putLe32(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
