/*
 * Turns a hex-encoded gzip payload back into text. CommonConvert.hexStringToByte yields the bytes,
 * a GZIPInputStream inflates them into memory, and the result is decoded with the given charset.
 */
package com.melmerio.compress;

import com.melmerio.utils.CommonConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class DecompressString {

    public static String decompress(String srcStr, String charset) throws Exception {
        GZIPInputStream gZIPInputStream = null;
        try {
            byte[] srcByte = CommonConvert.hexStringToByte(srcStr);
            ByteArrayInputStream inStr = new ByteArrayInputStream(srcByte);
            ByteArrayOutputStream outStr = new ByteArrayOutputStream();
            gZIPInputStream = new GZIPInputStream(inStr);
            byte[] buff = new byte[4096];
            int length;
            while (true) {
                length = gZIPInputStream.read(buff, 0, buff.length);
                if (length <= 0) {
                    break;
                }
                outStr.write(buff, 0, length);
            }
            outStr.close();
            return new String(outStr.toByteArray(), charset);
        } catch (Exception e) {
            // Exceptions, such as an unknown charset name or data that is not gzip, reach the
            // caller; finally still closes the gzip stream if it was opened.
            throw e;
        } finally {
            if (gZIPInputStream != null) {
                gZIPInputStream.close();
            }
        }
    }
}
