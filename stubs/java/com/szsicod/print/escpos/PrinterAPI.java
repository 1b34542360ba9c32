/*
 * Stand-in for the printer class of the unserved USB printer SDK com.szsicod.print: each call
 * builds the plain ESC/POS command its name says and writes it to the connected InterfaceAPI.
 * Returns what the interface's writeBuffer returns, -1 before connect. Sizes are 0-based
 * (0 = normal, 1 = double).
 */
package com.szsicod.print.escpos;

import com.szsicod.print.io.InterfaceAPI;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class PrinterAPI {

    private static PrinterAPI instance;

    private InterfaceAPI io;

    public static synchronized PrinterAPI getInstance() {
        if (instance == null) {
            instance = new PrinterAPI();
        }
        return instance;
    }

    public int connect(InterfaceAPI io) {
        this.io = io;
        return 0;
    }

    public int sendOrder(byte[] order) {
        if (io == null) {
            return -1;
        }
        return io.writeBuffer(order, 0, order.length, 1000);
    }

    /** ESC J n: print and feed n dots. */
    public int printAndFeedPaper(int n) {
        return sendOrder(new byte[]{0x1B, 0x4A, (byte) n});
    }

    /** GS ! n: width and height magnification, 0..7 each. */
    public int setCharSize(int width, int height) {
        return sendOrder(new byte[]{0x1D, 0x21, (byte) (((width & 7) << 4) | (height & 7))});
    }

    /** ESC E n. */
    public int setEmphasizedMode(int mode) {
        return sendOrder(new byte[]{0x1B, 0x45, (byte) mode});
    }

    /** ESC - n. */
    public int setEnableUnderLine(int mode) {
        return sendOrder(new byte[]{0x1B, 0x2D, (byte) mode});
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public int setAlignMode(int align) {
        return sendOrder(new byte[]{0x1B, 0x61, (byte) align});
    }

    /** The text in the given charset, followed by LF when feed is set. */
    public int printString(String text, String charsetName, boolean feed)
            throws UnsupportedEncodingException {
        byte[] data = text.getBytes(charsetName);
        if (feed) {
            byte[] line = new byte[data.length + 1];
            System.arraycopy(data, 0, line, 0, data.length);
            line[data.length] = 0x0A;
            data = line;
        }
        return sendOrder(data);
    }

    /** GS k m n d1..dn (function B). */
    public int printBarCode(int type, int length, String content)
            throws UnsupportedEncodingException {
        byte[] data = content.getBytes("US-ASCII");
        byte[] order = new byte[4 + length];
        order[0] = 0x1D;
        order[1] = 0x6B;
        order[2] = (byte) type;
        order[3] = (byte) length;
        System.arraycopy(data, 0, order, 4, length);
        return sendOrder(order);
    }

    /** GS h n. */
    public int setBarCodeHeight(int height) {
        return sendOrder(new byte[]{0x1D, 0x68, (byte) height});
    }

    /** GS w n. */
    public int setBarCodeWidth(int width) {
        return sendOrder(new byte[]{0x1D, 0x77, (byte) width});
    }

    /**
     * GS ( k: model 2, module size, error correction L, store the data, print it; the line is fed
     * after it when feed is set.
     */
    public int printQRCode(String content, int moduleSize, boolean feed) {
        byte[] data = content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int n = data.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0}, 0, 9);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, (byte) moduleSize}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) n, (byte) (n >> 8), 0x31, 0x50, 0x30}, 0, 8);
        out.write(data, 0, data.length);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30}, 0, 8);
        if (feed) {
            out.write(0x0A);
        }
        return sendOrder(out.toByteArray());
    }

    /** ESC 3 n: line spacing in dots. */
    public int setLineSpace(int space) {
        return sendOrder(new byte[]{0x1B, 0x33, (byte) space});
    }

    /** ESC SP n: right-side character spacing. */
    public int setCharRightSpace(int space) {
        return sendOrder(new byte[]{0x1B, 0x20, (byte) space});
    }

    /** GS V 0: full cut. */
    public int fullCut() {
        return sendOrder(new byte[]{0x1D, 0x56, 0x00});
    }
}
