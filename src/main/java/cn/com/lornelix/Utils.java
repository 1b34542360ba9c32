/*
 * Static helpers for byte-level work: hex text to and from byte arrays, big-endian packing of int
 * and long values, an XOR check byte over a buffer prefix, and reading a whole file into memory.
 * None of them keeps state.
 */
package cn.com.lornelix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Utils {
    private static final char[] HEX_DIGITS_UPPER = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return "";
        char[] hexDigits = HEX_DIGITS_UPPER;
        int quartets = bytes.length;
        if (quartets <= 0) {
            return "";
        }
        char[] buf = new char[quartets << 1];
        int i = 0;
        for (int j = 0; i < quartets; i++) {
            // b is sign-extended, so the mask after the shift matters: byte 0xFF becomes -1, -1 >>
            // 4 is still -1, and & 0x0f gives 15, so the pair is "FF".
            int b = bytes[i];
            // top 4 bits
            buf[j++] = hexDigits[b >> 4 & 0x0f];
            // bottom 4 bits
            buf[j++] = hexDigits[b & 0x0f];
        }
        return new String(buf);
    }

    public static byte[] hexStringToByte(String hex) {
        if (isSpace(hex)) return new byte[0];
        int len = hex.length();
        if (len % 2 != 0) {
            // Odd input gains a leading zero: "ABC" becomes "0ABC" and yields {0x0A, (byte) 0xBC}.
            hex = "0" + hex;
            len = len + 1;
        }
        // Upper-casing lets lowercase digits parse; embedded whitespace still reaches hex2Dec and
        // throws.
        char[] hexArray = hex.toUpperCase().toCharArray();
        byte[] ret = new byte[len >> 1];
        for (int i = 0; i < len; i += 2) {
            ret[i >> 1] = (byte) (hex2Dec(hexArray[i]) << 4 | hex2Dec(hexArray[i + 1]));
        }
        return ret;
    }

    private static int hex2Dec(final char hexChar) {
        if (hexChar >= '0' && hexChar <= '9') {
            return hexChar - '0';
        } else if (hexChar >= 'A' && hexChar <= 'F') {
            return hexChar - 'A' + 10;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static byte toByte(char c) {
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }

    public static byte[] intToByte(int i) {
        byte[] abyte0 = new byte[4];
        for (int j = abyte0.length - 1; j >= 0; j--) {
            // Fills from the last index, so the output is big-endian: 0x01020304 gives {1, 2, 3,
            // 4}.
            abyte0[j] = (new Integer(i & 0xff)).byteValue();
            i >>= 8;
        }
        return abyte0;
    }

    public static int byteToInt(byte[] b) {
        // Reads only indices 0 to 3, the first most significant; masking each byte stops its sign
        // from spreading into the higher bits.
        int i = ((b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24);
        return i;
    }

    public static byte getLRC(byte[] buff, int len) {
        byte LRC = 0;
        for (int i = 0; i < len; i++) {
            // XOR of the first len bytes: {0x01, 0x03} gives 0x02, and len 0 gives 0.
            LRC ^= buff[i];
        }
        return LRC;
    }

    public static byte[] toByteArray(File file) throws IOException {
        //文件转字节数组
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        // The output buffer starts at the file's length, and the input stream is closed in finally
        // even when a read throws.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        final int SIZE = 1024;
        int size = 0;
        byte[] buf = new byte[SIZE];
        try {
            while (-1 != (size = in.read(buf, 0, SIZE))) {
                bos.write(buf, 0, size);
            }
        } finally {
            in.close();
        }
        byte[] fileBuffer = bos.toByteArray();
        return fileBuffer;
    }


    //byte[] 转  long
    public static long bytesToLong(byte[] bs) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            // Takes the first eight bytes, the first one most significant.
            result = result << 8 | (long) (bs[i] & 0xff);
        }
        return result;
    }


    //long 转  byte[]
    public static byte[] longToBytes(long value) {
        byte[] result = new byte[8];
        for (int i = 0; i < result.length; i++) {
            // Shifts run 56, 48 and down to 0, the same order bytesToLong reads.
            result[i] = (byte) ((value >> (64 - (i + 1) * 8)) & 0xFF);
        }
        return result;
    }

}
