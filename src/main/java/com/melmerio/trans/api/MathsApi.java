package com.melmerio.trans.api;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Block ciphers (DES, two-key 3DES, SM4; ECB, mode 1 = encrypt, any other = decrypt) and
 * conversions between ASCII digits, packed BCD (high nibble first) and numbers. Every result is 0.
 */
public class MathsApi {

    /** One 8-byte block, single DES with the first 8 bytes of key. */
    public static int DesCalc_Api(byte[] in, byte[] out, byte[] key, int mode) {
        return DesCalc_Api(in, 0, out, 0, key, mode);
    }

    public static int DesCalc_Api(byte[] in, int inOff, byte[] out, int outOff, byte[] key, int mode) {
        return cipher(new DESEngine(), new KeyParameter(key, 0, 8), mode, in, inOff, out, outOff, 8);
    }

    /** One 8-byte block, 3DES with the first 16 bytes of key (K1 K2 K1). */
    public static int Des3Calc_Api(byte[] in, byte[] out, byte[] key, int mode) {
        return Des3Calc_Api(in, 0, out, 0, key, mode);
    }

    public static int Des3Calc_Api(byte[] in, int inOff, byte[] out, int outOff, byte[] key, int mode) {
        return cipher(new DESedeEngine(), new KeyParameter(key, 0, 16), mode, in, inOff, out, outOff, 8);
    }

    /** SM4 over the whole 16-byte blocks of the first len bytes of in, with the first 16 bytes of key. */
    public static int Sm4Calc_Api(byte[] in, int len, byte[] out, byte[] key, int mode) {
        return cipher(new SM4Engine(), new KeyParameter(key, 0, 16), mode, in, 0, out, 0, len / 16 * 16);
    }

    private static int cipher(BlockCipher engine, KeyParameter key, int mode,
                              byte[] in, int inOff, byte[] out, int outOff, int len) {
        engine.init(mode == 1, key);
        int block = engine.getBlockSize();
        for (int i = 0; i + block <= len; i += block) {
            engine.processBlock(in, inOff + i, out, outOff + i);
        }
        return 0;
    }

    /** nAscDigits hex digits of either case into bcdOut; an odd last digit fills a high nibble. bcdOut may be ascIn. */
    public static int AscToBcd_Api(byte[] bcdOut, byte[] ascIn, int nAscDigits) {
        for (int i = 0; i < nAscDigits; i += 2) {
            int hi = nibble(ascIn[i]);
            int lo = i + 1 < nAscDigits ? nibble(ascIn[i + 1]) : 0;
            bcdOut[i / 2] = (byte) ((hi << 4) | lo);
        }
        return 0;
    }

    private static int nibble(byte c) {
        if ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
            return (c & 0x0F) + 9;
        }
        return c & 0x0F;
    }

    /** nAscDigits nibbles of bcdIn as upper-case hex digits; an odd count ends on a high nibble. */
    public static int BcdToAsc_Api(byte[] ascOut, byte[] bcdIn, int nAscDigits) {
        for (int i = nAscDigits - 1; i >= 0; i--) {
            int b = bcdIn[i / 2];
            int n = (i % 2 == 0) ? (b >> 4) & 0x0F : b & 0x0F;
            ascOut[i] = (byte) (n < 10 ? '0' + n : 'A' + n - 10);
        }
        return 0;
    }

    /** nBytes BCD bytes as a number: 0x20 0x24 gives 2024. */
    public static long BcdToLong_Api(byte[] bcd, int nBytes) {
        long value = 0;
        for (int i = 0; i < nBytes; i++) {
            value = value * 100 + ((bcd[i] >> 4) & 0x0F) * 10 + (bcd[i] & 0x0F);
        }
        return value;
    }

    /** nDigits decimal ASCII digits as a number. */
    public static long AscToLong_Api(byte[] asc, int nDigits) {
        long value = 0;
        for (int i = 0; i < nDigits; i++) {
            value = value * 10 + (asc[i] - '0');
        }
        return value;
    }

    /** value as nBytes BCD bytes, right-aligned with leading zeros: 1215 in 3 bytes gives 00 12 15. */
    public static int LongToBcd_Api(byte[] bcdOut, long value, int nBytes) {
        for (int i = nBytes - 1; i >= 0; i--) {
            bcdOut[i] = (byte) (((value / 10 % 10) << 4) | (value % 10));
            value /= 100;
        }
        return 0;
    }
}
