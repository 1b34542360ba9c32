package com.melmerio.trans.api.jni;

/**
 * The short and unsigned-byte conversions of {@link C}, under the name the magnetic-card and PED
 * facades use. Same byte order: low byte first.
 */
public class ShortArrayConverter {

    /** Reads a short from src[0..1], low byte first. */
    public static short lArry2short(byte[] src) {
        return C.lArry2short(src);
    }

    /** Writes v into dst[0..1], low byte first. */
    public static void short2lArry(byte[] dst, short v) {
        C.short2lArry(dst, v);
    }

    /** The byte read as unsigned, 0..255. */
    public static int u8(byte b) {
        return C.u8(b);
    }
}
