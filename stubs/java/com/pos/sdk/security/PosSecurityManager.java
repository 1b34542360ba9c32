/*
 * Stand-in for PosSecurityManager of the A90S terminal's SDK (com.pos.sdk): the PIN pad's key store
 * and its DES / 3DES / SM4 calculations, no hardware. Keys are kept in memory, by type (1 TLK,
 * 2 TMK, 3 TPK, 4 TAK, 5 TDK, 6 TEK) and index (1 to 100), until PedErase or the end of the
 * process; the ciphers are Bouncy Castle's. A key of algorithm 32 is an SM4 key (16-byte blocks),
 * any other a DES (8 bytes) or 3DES (16 or 24 bytes) key.
 * - PedWriteKey: dstKeyData is encrypted (ECB) under the source key unless srcKeyType is 0; the key
 *   is its first dstKeyLen bytes rounded down to whole blocks of 8. Check mode 1: the check bytes
 *   are the key check value (the key encrypting a zero block); mode 4: the CBC MAC (zero IV) of
 *   the whole dstKeyData, zero padded, under the source key.
 * - PedGetMac (TAK): mac type 0 = CBC MAC (ANSI X9.9), 1 = the XOR of the blocks encrypted,
 *   2 = ANSI X9.19 (retail MAC) for a 3DES key, CBC MAC for others.
 * - PedCalDes (TDK, else TEK, else TAK at the index): mode 0 ECB decrypt, 1 ECB encrypt, 2 CBC
 *   decrypt, 3 CBC encrypt (zero IV); the input is zero padded to whole blocks.
 * - PedDukptDes: no DUKPT key can be loaded through PedWriteKey, so it reports "no key".
 * Results: 0 = ok, else the PED_RET_ERR_* codes that PedApiSB lists.
 */
package com.pos.sdk.security;

import com.pos.sdk.utils.PosByteArray;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PosSecurityManager {

    private static final int ERR_KCV_CHECK_FAIL = 65211;
    private static final int ERR_PARAM_PTR_NULL = 65217;
    private static final int ERR_KEY_LEN_ERR = 65222;
    private static final int ERR_CHECK_MODE_ERR = 65228;
    private static final int ERR_KEYIDX_ERR = 65234;
    private static final int ERR_NO_KEY = 65235;

    private static final int TAK = 4;
    private static final int TDK = 5;
    private static final int TEK = 6;

    private static final PosSecurityManager DEFAULT = new PosSecurityManager();

    private final Map<Integer, Key> keys = new HashMap<>();

    private static final class Key {
        final byte[] value;
        final boolean sm4;

        Key(byte[] value, boolean sm4) {
            this.value = value;
            this.sm4 = sm4;
        }

        int block() {
            return sm4 ? 16 : 8;
        }
    }

    public static PosSecurityManager getDefault() {
        return DEFAULT;
    }

    public synchronized int PedWriteKey(PedKeyInfo info, PedKcvInfo kcv) {
        if (info == null || info.dstKeyData == null) {
            return ERR_PARAM_PTR_NULL;
        }
        if (info.dstKeyIdx < 1 || info.dstKeyIdx > 100) {
            return ERR_KEYIDX_ERR;
        }
        boolean sm4 = info.dstAlgorithm == 32;
        int len = info.dstKeyLen & ~7;
        if (info.dstKeyData.length < info.dstKeyLen || (sm4 ? len != 16 : len != 8 && len != 16 && len != 24)) {
            return ERR_KEY_LEN_ERR;
        }
        Key src = null;
        byte[] value = Arrays.copyOf(info.dstKeyData, len);
        if (info.srcKeyType != 0) {
            src = keys.get(id(info.srcKeyType, info.srcKeyIdx));
            if (src == null) {
                return ERR_NO_KEY;
            }
            if (len % src.block() != 0) {
                return ERR_KEY_LEN_ERR;
            }
            value = ecb(src, false, value);
        }
        Key key = new Key(value, sm4);
        int mode = kcv == null ? 0 : kcv.checkMode;
        if (mode == 1 || mode == 4) {
            byte[] check = mode == 1 ? ecb(key, true, new byte[key.block()])
                    : cbcMac(src != null ? src : key, Arrays.copyOf(info.dstKeyData, info.dstKeyLen));
            int n = kcv.checkBuf == null || kcv.checkBuf.length == 0 ? -1 : kcv.checkBuf[0] & 0xFF;
            if (n < 0 || n > check.length || n >= kcv.checkBuf.length
                    || !Arrays.equals(Arrays.copyOf(check, n), Arrays.copyOfRange(kcv.checkBuf, 1, n + 1))) {
                return ERR_KCV_CHECK_FAIL;
            }
        } else if (mode != 0) {
            return ERR_CHECK_MODE_ERR;
        }
        keys.put(id(info.dstKeyType, info.dstKeyIdx), key);
        return 0;
    }

    public synchronized int PedGetMac(int keyIdx, int macType, byte[] data, PosByteArray mac) {
        Key key = keys.get(id(TAK, keyIdx));
        if (key == null) {
            return ERR_NO_KEY;
        }
        if (data == null || mac == null) {
            return ERR_PARAM_PTR_NULL;
        }
        byte[] d = pad(data, key.block());
        byte[] r;
        switch (macType) {
            case 0:
                r = cbcMac(key, d);
                break;
            case 1:
                r = new byte[key.block()];
                for (int i = 0; i < d.length; i++) {
                    r[i % r.length] ^= d[i];
                }
                r = ecb(key, true, r);
                break;
            case 2:
                if (key.sm4 || key.value.length == 8) {
                    r = cbcMac(key, d);
                } else {
                    byte[] k = key.value;
                    r = cbcMac(new Key(Arrays.copyOf(k, 8), false), d);
                    r = ecb(new Key(Arrays.copyOfRange(k, 8, 16), false), false, r);
                    int k3 = k.length == 24 ? 16 : 0;
                    r = ecb(new Key(Arrays.copyOfRange(k, k3, k3 + 8), false), true, r);
                }
                break;
            default:
                return ERR_CHECK_MODE_ERR;
        }
        set(mac, r);
        return 0;
    }

    public synchronized int PedCalDes(int keyIdx, int mode, byte[] in, PosByteArray out) {
        Key key = keys.get(id(TDK, keyIdx));
        if (key == null) {
            key = keys.get(id(TEK, keyIdx));
        }
        if (key == null) {
            key = keys.get(id(TAK, keyIdx));
        }
        if (key == null) {
            return ERR_NO_KEY;
        }
        if (in == null || out == null) {
            return ERR_PARAM_PTR_NULL;
        }
        byte[] d = pad(in, key.block());
        switch (mode) {
            case 0:
            case 1:
                set(out, ecb(key, mode == 1, d));
                return 0;
            case 2:
            case 3:
                set(out, cbc(key, mode == 3, d));
                return 0;
            default:
                return ERR_CHECK_MODE_ERR;
        }
    }

    public synchronized int PedDukptDes(int keyIdx, int algo, byte[] ksn, int mode, byte[] in, PosByteArray out,
            PosByteArray ksnOut) {
        return ERR_NO_KEY;
    }

    public synchronized int PedErase() {
        keys.clear();
        return 0;
    }

    private static int id(int type, int idx) {
        return type * 1000 + idx;
    }

    private static void set(PosByteArray out, byte[] b) {
        out.buffer = b;
        out.len = b.length;
    }

    private static byte[] pad(byte[] d, int block) {
        return Arrays.copyOf(d, Math.max(block, (d.length + block - 1) / block * block));
    }

    private static BlockCipher cipher(Key key, boolean encrypt) {
        BlockCipher c = key.sm4 ? new SM4Engine() : key.value.length == 8 ? new DESEngine() : new DESedeEngine();
        c.init(encrypt, new KeyParameter(key.value));
        return c;
    }

    private static byte[] ecb(Key key, boolean encrypt, byte[] d) {
        BlockCipher c = cipher(key, encrypt);
        byte[] r = new byte[d.length];
        for (int i = 0; i < d.length; i += c.getBlockSize()) {
            c.processBlock(d, i, r, i);
        }
        return r;
    }

    private static byte[] cbc(Key key, boolean encrypt, byte[] d) {
        BlockCipher c = cipher(key, encrypt);
        int b = c.getBlockSize();
        byte[] r = new byte[d.length];
        byte[] iv = new byte[b];
        for (int i = 0; i < d.length; i += b) {
            byte[] blk = Arrays.copyOfRange(d, i, i + b);
            if (encrypt) {
                for (int j = 0; j < b; j++) {
                    blk[j] ^= iv[j];
                }
                c.processBlock(blk, 0, r, i);
                iv = Arrays.copyOfRange(r, i, i + b);
            } else {
                c.processBlock(blk, 0, r, i);
                for (int j = 0; j < b; j++) {
                    r[i + j] ^= iv[j];
                }
                iv = blk;
            }
        }
        return r;
    }

    private static byte[] cbcMac(Key key, byte[] d) {
        byte[] r = cbc(key, true, pad(d, key.block()));
        return Arrays.copyOfRange(r, r.length - key.block(), r.length);
    }
}
