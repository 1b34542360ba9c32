/*
 * Stand-in for the command builder of the unserved USB printer SDK com.printsdk: each method
 * returns the plain ESC/POS command its name says. Text goes out in GBK. CheckStatus2/3/4 read
 * the answers to the DLE EOT 2/3/4 requests and give 0 for no fault, else: 2 cover open,
 * 3 stopped at paper end, 4 error, 5 auto-recoverable error (head too hot), 6 cutter error,
 * 7 paper roll end.
 */
package com.printsdk.cmd;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class PrintCmd {

    private static final Charset TEXT = Charset.forName("GBK");

    /** GS k m values for the SDK's type numbers 0..10 (UPC-A ... CODE128). */
    private static final byte[] BAR_TYPES = {65, 66, 67, 68, 69, 70, 71, 67, 68, 72, 73};

    private static byte[] join(byte[] head, byte[] tail) {
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    /** DLE EOT 2: offline status. */
    public static byte[] GetStatus2() {
        return new byte[]{0x10, 0x04, 0x02};
    }

    /** DLE EOT 3: error status. */
    public static byte[] GetStatus3() {
        return new byte[]{0x10, 0x04, 0x03};
    }

    /** DLE EOT 4: paper roll sensor status. */
    public static byte[] GetStatus4() {
        return new byte[]{0x10, 0x04, 0x04};
    }

    public static int CheckStatus2(byte status) {
        if ((status & 0x04) != 0) {
            return 2;
        }
        if ((status & 0x20) != 0) {
            return 3;
        }
        return (status & 0x40) != 0 ? 4 : 0;
    }

    public static int CheckStatus3(byte status) {
        if ((status & 0x08) != 0) {
            return 6;
        }
        if ((status & 0x20) != 0) {
            return 4;
        }
        return (status & 0x40) != 0 ? 5 : 0;
    }

    public static int CheckStatus4(byte status) {
        return (status & 0x60) != 0 ? 7 : 0;
    }

    /** GS I n: printer information. */
    public static byte[] GetProductinformation(int n) {
        return new byte[]{0x1D, 0x49, (byte) n};
    }

    /** GS w, GS h, GS f, GS H, then GS k m n data (CODE128 data in code set B). */
    public static byte[] Print1Dbar(int width, int height, int hriFont, int hriPosition, int type,
                                    String content) {
        byte[] data = ((type == 10 ? "{B" : "") + content).getBytes(StandardCharsets.US_ASCII);
        byte[] head = {0x1D, 0x77, (byte) width, 0x1D, 0x68, (byte) height, 0x1D, 0x66,
                (byte) hriFont, 0x1D, 0x48, (byte) hriPosition, 0x1D, 0x6B, BAR_TYPES[type],
                (byte) data.length};
        return join(head, data);
    }

    /** LF. */
    public static byte[] PrintChargeRow() {
        return new byte[]{0x0A};
    }

    /** GS V m: 0 full cut, 1 partial cut. */
    public static byte[] PrintCutpaper(int mode) {
        return new byte[]{0x1D, 0x56, (byte) mode};
    }

    /**
     * GS v 0 raster image of ARGB pixels: a dot where the pixel is opaque and darker than mid
     * grey.
     */
    public static byte[] PrintDiskImagefile(int[] pixels, int width, int height) {
        int rowBytes = (width + 7) / 8;
        byte[] cmd = new byte[8 + rowBytes * height];
        cmd[0] = 0x1D;
        cmd[1] = 0x76;
        cmd[2] = 0x30;
        cmd[4] = (byte) rowBytes;
        cmd[5] = (byte) (rowBytes >> 8);
        cmd[6] = (byte) height;
        cmd[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int grey = (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
                if ((p >>> 24) >= 0x80 && grey < 0x80) {
                    cmd[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return cmd;
    }

    /** ESC d n: print and feed n lines. */
    public static byte[] PrintFeedline(int lines) {
        return new byte[]{0x1B, 0x64, (byte) lines};
    }

    /** GS FF: feed to the print starting (mark) position. */
    public static byte[] PrintMarkposition() {
        return new byte[]{0x1D, 0x0C};
    }

    /**
     * GS L left margin, then GS ( k: model 2, module size, error correction level (0 L .. 3 H),
     * store the data, print it.
     */
    public static byte[] PrintQrcode(String content, int leftMargin, int moduleSize, int level) {
        byte[] data = content.getBytes(TEXT);
        int n = data.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x4C, (byte) leftMargin, (byte) (leftMargin >> 8)}, 0, 4);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0}, 0, 9);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, (byte) moduleSize}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, (byte) (0x30 + level)}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) n, (byte) (n >> 8), 0x31, 0x50, 0x30}, 0, 8);
        out.write(data, 0, data.length);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30}, 0, 8);
        return out.toByteArray();
    }

    /** The text, followed by LF when lineFeed is 1. */
    public static byte[] PrintString(String text, int lineFeed) {
        byte[] data = text.getBytes(TEXT);
        return lineFeed == 1 ? join(data, PrintChargeRow()) : data;
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] SetAlignment(int align) {
        return new byte[]{0x1B, 0x61, (byte) align};
    }

    /** ESC E n. */
    public static byte[] SetBold(int bold) {
        return new byte[]{0x1B, 0x45, (byte) bold};
    }

    /** ESC @: initialise, clears the print buffer. */
    public static byte[] SetClean() {
        return new byte[]{0x1B, 0x40};
    }

    /** Plain ESC/POS has no italic command: nothing to send. */
    public static byte[] SetItalic(int italic) {
        return new byte[0];
    }

    /** GS L nL nH: left margin in dots. */
    public static byte[] SetLeftmargin(int dots) {
        return new byte[]{0x1D, 0x4C, (byte) dots, (byte) (dots >> 8)};
    }

    /** ESC 3 n: line spacing in dots. */
    public static byte[] SetLinespace(int dots) {
        return new byte[]{0x1B, 0x33, (byte) dots};
    }

    /** ESC ! n for ASCII: double height, double width, underline, font B (flags 0/1). */
    public static byte[] SetSizechar(int doubleHeight, int doubleWidth, int underline, int fontB) {
        int n = (fontB != 0 ? 0x01 : 0) | (doubleHeight != 0 ? 0x10 : 0)
                | (doubleWidth != 0 ? 0x20 : 0) | (underline != 0 ? 0x80 : 0);
        return new byte[]{0x1B, 0x21, (byte) n};
    }

    /**
     * FS ! n for Chinese characters: double height, double width, underline (flags 0/1); FS ! has
     * no font bit, so font is not sent.
     */
    public static byte[] SetSizechinese(int doubleHeight, int doubleWidth, int underline, int font) {
        int n = (doubleWidth != 0 ? 0x04 : 0) | (doubleHeight != 0 ? 0x08 : 0)
                | (underline != 0 ? 0x80 : 0);
        return new byte[]{0x1C, 0x21, (byte) n};
    }

    /** GS ! n: width and height as 1..8 times (0 taken as 1). */
    public static byte[] SetSizetext(int width, int height) {
        int w = Math.max(width, 1) - 1;
        int h = Math.max(height, 1) - 1;
        return new byte[]{0x1D, 0x21, (byte) ((w << 4) | h)};
    }

    /** ESC SP n: right-side spacing of ASCII characters. */
    public static byte[] SetSpacechar(int dots) {
        return new byte[]{0x1B, 0x20, (byte) dots};
    }

    /** FS S n1 n2: left and right spacing of Chinese characters. */
    public static byte[] SetSpacechinese(int left, int right) {
        return new byte[]{0x1C, 0x53, (byte) left, (byte) right};
    }

    /** ESC - n. */
    public static byte[] SetUnderline(int underline) {
        return new byte[]{0x1B, 0x2D, (byte) underline};
    }

    /** GS B n: white on black. */
    public static byte[] SetWhitemodel(int reverse) {
        return new byte[]{0x1D, 0x42, (byte) reverse};
    }
}
