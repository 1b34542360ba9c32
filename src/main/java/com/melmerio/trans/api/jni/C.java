package com.melmerio.trans.api.jni;

/**
 * Conversions between Java numbers and the byte arrays exchanged with the terminal. "lArry" is a
 * little-endian array: the low byte comes first, as in the native layer's frames.
 */
public class C {

    /** Writes v into dst[0..1], low byte first. */
    public static void short2lArry(byte[] dst, short v) {
        dst[0] = (byte) (v & 0xFF);
        dst[1] = (byte) ((v >> 8) & 0xFF);
    }

    /** Reads a short from src[0..1], low byte first. */
    public static short lArry2short(byte[] src) {
        return (short) ((src[0] & 0xFF) | ((src[1] & 0xFF) << 8));
    }

    /** Writes v into dst[0..3], low byte first. */
    public static void int2lArry(byte[] dst, int v) {
        dst[0] = (byte) (v & 0xFF);
        dst[1] = (byte) ((v >> 8) & 0xFF);
        dst[2] = (byte) ((v >> 16) & 0xFF);
        dst[3] = (byte) ((v >> 24) & 0xFF);
    }

    /** Reads an int from src[0..3], low byte first. */
    public static int lArry2int(byte[] src) {
        return (src[0] & 0xFF) | ((src[1] & 0xFF) << 8) | ((src[2] & 0xFF) << 16) | ((src[3] & 0xFF) << 24);
    }

    /** The byte read as unsigned, 0..255. */
    public static int u8(byte b) {
        return b & 0xFF;
    }
}
