/*
 * Stand-in for PosByteArray of the A90S terminal's SDK (com.pos.sdk), no hardware: the out-parameter
 * in which the SDK's managers hand back bytes.
 */
package com.pos.sdk.utils;

public class PosByteArray {

    /** The bytes handed back; null until a call fills it. */
    public byte[] buffer;

    /** Number of valid bytes in buffer. */
    public int len;

    public PosByteArray() {
    }
}
