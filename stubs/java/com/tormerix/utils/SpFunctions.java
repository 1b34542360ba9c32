/*
 * Stand-in for the A90S terminal's PIN-pad driver (com.tormerix.utils.SpFunctions), no hardware.
 * The PIN pad is the one whose keys PosSecurityManager keeps (stubs/java/com/pos/sdk/security), so
 * both calls go there: a key written here is found by PedDes at the same index.
 */
package com.tormerix.utils;

import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

public class SpFunctions {

    /**
     * Writes a key. keyUsage is the key's algorithm (32 = SM4), mode its check mode as in
     * PedKcvInfo (0 = none) with checkBuf as the check bytes. 0 = ok.
     */
    public int PedWriteKey(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int keyUsage,
            int dstKeyLen, byte[] keyData, int mode, byte[] checkBuf) {
        PedKeyInfo key = new PedKeyInfo();
        key.srcKeyType = srcKeyType;
        key.srcKeyIdx = srcKeyIdx;
        key.dstKeyType = dstKeyType;
        key.dstKeyIdx = dstKeyIdx;
        key.dstAlgorithm = keyUsage;
        key.dstKeyLen = dstKeyLen;
        key.dstKeyData = keyData;
        PedKcvInfo kcv = new PedKcvInfo();
        kcv.checkMode = mode;
        kcv.checkBuf = checkBuf;
        return PosSecurityManager.getDefault().PedWriteKey(key, kcv);
    }

    /**
     * Encrypts (mode 1) or decrypts (mode 0) the first len bytes of in, ECB, with the key at keyIdx,
     * into out. 0 = ok.
     */
    public int PedDes(int keyIdx, int len, byte[] in, byte[] out, int mode) {
        PosByteArray res = new PosByteArray();
        byte[] data = new byte[len];
        System.arraycopy(in, 0, data, 0, len);
        int ret = PosSecurityManager.getDefault().PedCalDes(keyIdx, mode, data, res);
        if (ret == 0) {
            System.arraycopy(res.buffer, 0, out, 0, Math.min(res.len, out.length));
        }
        return ret;
    }
}
