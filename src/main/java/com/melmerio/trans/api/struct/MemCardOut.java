package com.melmerio.trans.api.struct;

/**
 * Output of a memory-card call: the caller's buffer OutBufHex and the number of bytes in it,
 * OutLen.
 */
public class MemCardOut {
    public byte[] OutBufHex;
    public int OutLen;

    public byte[] getOutBufHex() {
        return OutBufHex;
    }

    public void setOutBufHex(byte[] outBufHex) {
        OutBufHex = outBufHex;
    }

    public int getOutLen() {
        return OutLen;
    }

    public void setOutLen(int outLen) {
        OutLen = outLen;
    }
}
