/*
 * Runs the SuperLead decoder on one image buffer and cleans up the SymbologyData it returns. The
 * bytes are read as ASCII into the text field, then adjusted by symbology name. HAXIN and QR CODE
 * lose a seven-character prefix, PDF417 and AZTEC have backslash runs collapsed by processByte,
 * and CodaBar loses its start and stop characters, with text and bytes changed together. The
 * remaining static methods stop the decoder or pass symbology settings straight to SuperLead.
 */
package com.syrevio;

import android.util.Log;

import com.SuperLead;
import com.SymbologyData;

import java.util.ArrayList;
import java.util.List;

public class Decoder {
    private static final String TAG = Decoder.class.getSimpleName();

    public static SymbologyData decodeImage(byte[] decodingBuffer, int width, int height) {
        SuperLead superlead = new SuperLead();
        // A new SuperLead is made on each call, and the count must be exactly 1: num > 0 && num <=
        // 1 rejects both zero and several results, and those cases return null.
        int num = superlead.decode(decodingBuffer, width, height);
        if (num > 0 && num <= 1) {
            SymbologyData sy = superlead.getSymbologyData();
            // If the code is zero or less, or the bytes are empty, the data object is returned as
            // the decoder gave it, and its text is not set here.
            if (sy.getCode() > 0) {
                if (sy.getBytes() == null || sy.getBytes().length <= 0) {
                    // 没有数据时原样返回
                } else {
                    try {
                        String tmp = new String(sy.getBytes(), "ASCII");
                        // The text has to be set first, because the checks below read it back
                        // through getData().
                        sy.setmData(tmp);
                        if (sy.getName() != null
                                && "HAXIN".equals(sy.getName().toString())) {
                            // 去掉前7个字节的前缀
                            if (sy.getData().contains("\\000029")) {
                                // When the marker text is found, the first seven characters and
                                // bytes are dropped, seven being the marker's length; for example,
                                // 20 bytes become 13.
                                tmp = tmp.substring(7);
                                byte[] bytes = new byte[sy.getBytes().length - 7];
                                System.arraycopy(sy.getBytes(), 7, bytes, 0,
                                        sy.getBytes().length - 7);
                                sy.setmBytes(bytes);
                                sy.setmData(tmp);
                            }
                        }

                        if (sy.getName() != null
                                && "QR CODE".equals(sy.getName().toString())) {
                            // 去掉前7个字节的前缀
                            if (sy.getData().contains("\\000026")) {
                                // Same seven-byte trim as for HAXIN, keyed on a different marker.
                                tmp = tmp.substring(7);
                                byte[] bytes = new byte[sy.getBytes().length - 7];
                                System.arraycopy(sy.getBytes(), 7, bytes, 0,
                                        sy.getBytes().length - 7);
                                sy.setmBytes(bytes);
                                sy.setmData(tmp);
                            }
                        }

                        // PDF417 单独处理反斜杠
                        if (sy.getName() != null
                                && "PDF417".equals(sy.getName().toString())) {
                            byte[] bytes_just_xiefu_pdf417 = sy.getBytes();

                            // Only the bytes are reprocessed, and the text is then rebuilt from
                            // them so that both show the collapsed backslashes.
                            bytes_just_xiefu_pdf417 = processByte(bytes_just_xiefu_pdf417);
                            sy.setmBytes(bytes_just_xiefu_pdf417);
                            String str_just_xiefu_pdf417 = new String(bytes_just_xiefu_pdf417, "ASCII");
                            sy.setmData(str_just_xiefu_pdf417);
                        }

                        // CodaBar 去掉首尾起止符
                        if (sy.getName() != null
                                && "CodaBar".equals(sy.getName().toString())
                                && isCodabarDelimited(sy.getData())) {
                            // The start and stop characters are removed: for A12345B, both the
                            // text and the bytes become 12345, which is two shorter.
                            sy.setmData(tmp.substring(1, tmp.length() - 1));

                            byte[] bytes = new byte[sy.getBytes().length - 2];
                            System.arraycopy(
                                    sy.getBytes(),
                                    1,
                                    bytes,
                                    0,
                                    sy.getBytes().length
                                            - 2);
                            sy.setmBytes(bytes);
                        }

                        // AZTEC 单独处理反斜杠
                        if (sy.getName() != null
                                && "AZTEC".equals(sy.getName().toString())) {
                            byte[] bytes_just_aztec = sy.getBytes();

                            // Same backslash collapse as for PDF417.
                            bytes_just_aztec = processByte(bytes_just_aztec);
                            sy.setmBytes(bytes_just_aztec);
                            String str_just_aztec = new String(bytes_just_aztec, "ASCII");
                            sy.setmData(str_just_aztec);
                        }
                    } catch (Exception ex) {
                        // Any exception is only logged, and sy is still returned with the fixes
                        // that were applied before it.
                        Log.e(TAG, "exception:" + ex);
                    }
                }
            }
            return sy;
        } else {
            return null;
        }
    }

    /**
     * True only when both the first and the last character are one of a-d or A-D; null or empty
     * gives false. For example, A99B gives true and a123x gives false.
     */
    private static boolean isCodabarDelimited(String contents) {
        if (contents != null && contents.length() > 0) {
            char firstDelimiter = contents.charAt(0);
            char lastDelimiter = contents.charAt(contents.length() - 1);
            boolean b = false;
            if (firstDelimiter == 'a' || firstDelimiter == 'b' || firstDelimiter == 'c' || firstDelimiter == 'd' ||
                    firstDelimiter == 'A' || firstDelimiter == 'B' || firstDelimiter == 'C' || firstDelimiter == 'D') {
                b = true;
            }
            if ((lastDelimiter == 'a' || lastDelimiter == 'b' || lastDelimiter == 'c' || lastDelimiter == 'd' ||
                    lastDelimiter == 'A' || lastDelimiter == 'B' || lastDelimiter == 'C' || lastDelimiter == 'D') && b) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // 处理byte[]中的反斜杠：连续偶数个减半，奇数个原样保留
    public static byte[] processByte(byte[] bytes) {
        // Counts a run of backslashes, and at the next other byte writes half the run if its
        // length is even or the whole run if it is odd, then that byte. For x, four backslashes, y
        // the result is x, two backslashes, y; a run of three stays three. A backslash in the last
        // position is not counted but written as an ordinary byte after any pending run, so ending
        // on two backslashes keeps two and ending on three leaves two. Empty input gives an empty
        // array.
        List<Byte> bytes_pdf417_aztec_end = new ArrayList<>();
        byte byte_bsl = "\\".getBytes()[0];// 反斜杠的字节值
        int int_slash=0;//连续反斜杠计数

        for (int i = 0;i<bytes.length;i++) {
            if(bytes[i]==byte_bsl && i+1 < bytes.length){
                //后面还有字节的反斜杠先计数
                int_slash++;
            }
            else{
                if(int_slash%2 == 0){
                    for (int i2 = 0;i2<int_slash/2;i2++) {
                        bytes_pdf417_aztec_end.add(byte_bsl);
                    }
                }else{
                    for (int i2 = 0;i2<int_slash;i2++) {
                        bytes_pdf417_aztec_end.add(byte_bsl);
                    }
                }
                //添加当前的byte，清空计数。
                bytes_pdf417_aztec_end.add(bytes[i]);
                int_slash = 0;
            }

        }

        //转为数组而已
        byte[] bytes_pdf417_aztec = new byte[bytes_pdf417_aztec_end.size()];// 转型返回
        for (int ii = 0;ii < bytes_pdf417_aztec_end.size(); ii++) {
            bytes_pdf417_aztec[ii] = bytes_pdf417_aztec_end.get(ii);
        }

        return bytes_pdf417_aztec;
    }

    public static void destroy() {
        // Stops decoding through a fresh SuperLead instance, not one kept from decodeImage.
        SuperLead superlead = new SuperLead();
        superlead.stopDecoder();
    }

    /**
     * Both overloads return SuperLead's result directly: this one switches a symbology on or off
     * by ID, and the other sets an option of type iType.
     */
    public static boolean setConfig(String symID, int iFlag) {
        return SuperLead.setSymbologyEnabled(symID, iFlag);
    }

    public static boolean setConfig(String symID, int iType, int iFlag) {
        return SuperLead.setSymbologyOption(symID, iType, iFlag);
    }
}
