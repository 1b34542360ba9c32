/*
 * Stand-in for PedKcvInfo of the A90S terminal's SDK (com.pos.sdk), no hardware: how
 * PosSecurityManager.PedWriteKey checks the key it writes.
 */
package com.pos.sdk.security;

public class PedKcvInfo {

    /** 0 = no check, 1 = key check value, 4 = check value over the key data (see PedWriteKey). */
    public int checkMode;

    /** checkBuf[0] = number of check bytes, then the check bytes. */
    public byte[] checkBuf;

    public PedKcvInfo() {
    }
}
