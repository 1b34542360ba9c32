package com.tormerix.utils;

/**
 * Building card commands.
 */
public class AppUtil {

    /**
     * Appends one BER-TLV to out at outOff: the tag (one byte, two when above 0xFF), the length
     * (one byte below 0x80, else 0x81 or 0x82 and one or two bytes), then valLen bytes of val
     * from valOff. Returns the offset after it.
     */
    public static int TLVAppend(short tag, byte[] val, int valOff, byte[] out, int outOff, int valLen) {
        int t = tag & 0xFFFF;
        if (t > 0xFF) {
            out[outOff++] = (byte) (t >> 8);
        }
        out[outOff++] = (byte) t;
        if (valLen > 0xFF) {
            out[outOff++] = (byte) 0x82;
            out[outOff++] = (byte) (valLen >> 8);
        } else if (valLen >= 0x80) {
            out[outOff++] = (byte) 0x81;
        }
        out[outOff++] = (byte) valLen;
        System.arraycopy(val, valOff, out, outOff, valLen);
        return outOff + valLen;
    }
}
