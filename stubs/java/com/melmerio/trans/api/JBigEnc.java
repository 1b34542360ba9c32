/*
 * Stand-in for the terminal's JBIG (ITU-T T.82) codec, through which signatures and print images
 * pass: encoding and decoding are done by the native stand-in stubs/native/jbigenc.c over
 * JBIG-KIT's libjbig, so the compressed form is a JBIG BIE (bi-level image entity).
 *
 * Dot data (what the printers take as a logo, see PrinterApiBY.PrnLogo_Api): byte 0 = row width in
 * bytes, byte 1 = number of rows, then the rows top-down, 8 dots a byte, most significant bit
 * first, 1 = black.
 */
package com.melmerio.trans.api;

public class JBigEnc {

    static {
        System.loadLibrary("jbigenc");
    }

    /**
     * Encodes a 1-bit BMP file (as BmpOper writes it) into a JBIG BIE in out; outLen gets the
     * length, low byte first. mode (0x31 from every caller) is not used. 0 = ok, -1 = not a 1-bit
     * BMP of at most 2040 x 255 dots, -2 = out is too small.
     */
    public static native int JBIGEncode_Api(byte[] bmpFile, int mode, byte[] out, byte[] outLen);

    /**
     * Decodes the BIE in the first inLen bytes of in into dot data in out. outLen gets its length,
     * outHeight the rows and outWidth the dots per row, each 4 bytes low first. 0 = ok, -1 = not a
     * one-plane BIE of at most 2040 x 255 dots, or out too small.
     */
    public static native int JBIGMemDecode_Api(byte[] in, int inLen, byte[] out, byte[] outLen,
            byte[] outHeight, byte[] outWidth);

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

    private static void putLe32(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
