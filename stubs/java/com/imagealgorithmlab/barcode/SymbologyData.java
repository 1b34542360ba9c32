package com.imagealgorithmlab.barcode;

/**
 * Stand-in for a decode result of the third-party decoder SDK (not served); the stand-in engine
 * finds no code, so every result is empty.
 */
public class SymbologyData {
    private final String name = "", data = "";
    private final byte[] bytes = new byte[0];

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
