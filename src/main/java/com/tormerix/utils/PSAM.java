package com.tormerix.utils;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

/**
 * Byte helpers of the security-module code.
 */
public class PSAM {

    /** a XOR b, as long as the shorter of the two. */
    public static byte[] XOR(byte[] a, byte[] b) {
        byte[] r = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    /** Upper case hex text. */
    public static String bytes2HexString(byte[] b) {
        return CommonConvert.bytes2HexString(b);
    }

    public static byte[] hexString2Bytes(String hex) {
        return CommonConvert.hexStringToByte(hex);
    }

    /** The bytes of b from start up to, not including, end. */
    public static byte[] subByte(byte[] b, int start, int end) {
        return ByteUtils.subBytes(b, start, end - start);
    }
}
