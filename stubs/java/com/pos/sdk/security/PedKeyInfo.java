/*
 * Stand-in for PedKeyInfo of the A90S terminal's SDK (com.pos.sdk), no hardware: a key to write
 * into the PIN pad through PosSecurityManager.PedWriteKey.
 */
package com.pos.sdk.security;

public class PedKeyInfo {

    /** Type and index of the key that dstKeyData is encrypted under; type 0 = plain key. */
    public int srcKeyType;
    public int srcKeyIdx;

    /** Type and index (from 1) of the key written. */
    public int dstKeyType;
    public int dstKeyIdx;

    /** Length of dstKeyData. */
    public int dstKeyLen;

    /** 32 = SM4 key; anything else a DES / 3DES key. */
    public int dstAlgorithm;

    public byte[] dstKeyData;

    public PedKeyInfo() {
    }
}
