package com.tormerix.utils;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

/**
 * Packed BCD / hex text conversions, upper case hex out.
 */
public class BCDHelper {

    /** Packs the first len characters of s two to a byte; an odd count gets a leading '0'. */
    public static byte[] stringToBcd(String s, int len) {
        return CommonConvert.ascStringToBCD(s.substring(0, len));
    }

    /** len bytes of b from off as hex text. */
    public static String bcdToString(byte[] b, int off, int len) {
        return CommonConvert.bytes2HexString(ByteUtils.subBytes(b, off, len));
    }

    /** The first len bytes of b as hex, a space between bytes, for logs. */
    public static String hex2DebugHexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(CommonConvert.byte2HexString(b[i]));
        }
        return sb.toString();
    }
}
