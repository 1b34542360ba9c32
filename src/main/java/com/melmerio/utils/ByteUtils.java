package com.melmerio.utils;

/**
 * C style string and memory helpers on byte arrays. A C string ends at the first 0x00 byte, or at
 * the end of the array when there is none. Offsets and lengths are not checked beyond what
 * System.arraycopy checks, except where noted.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** Copies all of src to the start of dst, at most dst.length bytes. */
    public static void memcpy(byte[] dst, byte[] src) {
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    /** Copies the bytes of the string to the start of dst, at most dst.length bytes. */
    public static void memcpy(byte[] dst, String src) {
        memcpy(dst, src.getBytes());
    }

    /** Copies src[0..len) to dst[0..len). */
    public static void memcpy(byte[] dst, byte[] src, int len) {
        System.arraycopy(src, 0, dst, 0, len);
    }

    /** Copies the first len bytes of the string to dst[0..len). */
    public static void memcpy(byte[] dst, String src, int len) {
        memcpy(dst, src.getBytes(), len);
    }

    /** Copies src[srcOff..srcOff+len) to dst[dstOff..dstOff+len). */
    public static void memcpy(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    /** Copies len bytes of the string, from srcOff on, to dst[dstOff..dstOff+len). */
    public static void memcpy(byte[] dst, int dstOff, String src, int srcOff, int len) {
        memcpy(dst, dstOff, src.getBytes(), srcOff, len);
    }

    /** Moves buf[srcOff..srcOff+len) to buf[dstOff..dstOff+len); the ranges may overlap. */
    public static void memmove(byte[] buf, int dstOff, int srcOff, int len) {
        System.arraycopy(buf, srcOff, buf, dstOff, len);
    }

    /** Fills dst[0..len) with (byte) value. */
    public static void memset(byte[] dst, int value, int len) {
        memset(dst, 0, value, len);
    }

    /** Fills dst[offset..offset+len) with (byte) value. */
    public static void memset(byte[] dst, int offset, int value, int len) {
        for (int i = offset; i < offset + len; i++) {
            dst[i] = (byte) value;
        }
    }

    /**
     * Compares a[0..len) with b[0..len). Returns 0 when equal, else the difference of the first
     * differing bytes taken as unsigned.
     */
    public static int memcmp(byte[] a, byte[] b, int len) {
        return memcmp(a, 0, b, 0, len);
    }

    /** Compares a[aOff..aOff+len) with b[bOff..bOff+len), as memcmp(byte[], byte[], int). */
    public static int memcmp(byte[] a, int aOff, byte[] b, int bOff, int len) {
        for (int i = 0; i < len; i++) {
            int d = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Compares a[0..len) with the bytes that the hex string stands for; 0 when equal. */
    public static int memcmpHex(byte[] a, String hex, int len) {
        return memcmp(a, CommonConvert.hexStringToByte(hex), len);
    }

    /** Returns the index of the first 0x00 byte, or s.length when there is none. */
    public static int strlen(byte[] s) {
        for (int i = 0; i < s.length; i++) {
            if (s[i] == 0) {
                return i;
            }
        }
        return s.length;
    }

    /** Copies the C string src to dst and ends it with 0x00 when dst has room for it. */
    public static void strcpy(byte[] dst, byte[] src) {
        int n = strlen(src);
        System.arraycopy(src, 0, dst, 0, n);
        if (n < dst.length) {
            dst[n] = 0;
        }
    }

    /** Copies the bytes of the string to dst and ends them with 0x00 when dst has room for it. */
    public static void strcpy(byte[] dst, String src) {
        strcpy(dst, src.getBytes());
    }

    /** Returns a new copy of src from begin to the end. */
    public static byte[] subBytes(byte[] src, int begin) {
        return subBytes(src, begin, src.length - begin);
    }

    /** Returns a new copy of src[begin..begin+count); count 0 gives an empty array. */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] out = new byte[count];
        System.arraycopy(src, begin, out, 0, count);
        return out;
    }

    /** Returns the first len bytes of b as a string. */
    public static String subBytesToString(byte[] b, int len) {
        return new String(b, 0, len);
    }

    /** Returns the largest element, each byte taken as unsigned. */
    public static int getMax(byte[] a) {
        int max = a[0] & 0xFF;
        for (byte v : a) {
            max = Math.max(max, v & 0xFF);
        }
        return max;
    }

    /** Returns the smallest element, each byte taken as unsigned. */
    public static int getMin(byte[] a) {
        int min = a[0] & 0xFF;
        for (byte v : a) {
            min = Math.min(min, v & 0xFF);
        }
        return min;
    }
}
