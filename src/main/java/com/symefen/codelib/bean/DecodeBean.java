package com.symefen.codelib.bean;

/**
 * One frame queued for DecodeUtils' worker: grey data, size, the flip flag and the folder that
 * takes the frame when it does not decode.
 */
public class DecodeBean {
    private final byte[] data;
    private final int width;
    private final int height;
    private final boolean front;
    private final String failPath;

    public DecodeBean(byte[] data, int width, int height, boolean front, String failPath) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.front = front;
        this.failPath = failPath;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFront() {
        return front;
    }

    public String getFailPath() {
        return failPath;
    }
}
