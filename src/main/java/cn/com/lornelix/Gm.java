package cn.com.lornelix;

/**
 * National cryptographic algorithms (SM1 to SM4) computed by the secure element. Thin wrapper
 * over PosManager: the arguments go to the device as they are and its result comes back
 * unchanged (1 is success; sm2 returns the output length).
 */
public class Gm {

    private PosManager mPosManager = PosManager.create();

    protected Gm() {
    }

    public int open(byte[] req, int len) {
        return mPosManager.gmOpen(req, len);
    }

    public int close() {
        return mPosManager.gmClose();
    }

    public int sm1(byte[] key, int keyLen, byte[] in, byte[] out, int mode) {
        return mPosManager.gmSm1(key, keyLen, in, out, mode);
    }

    /**
     * SM2 encryption or decryption (oper) of inLen bytes of in with key into out.
     */
    public int sm2(byte[] in, int inLen, byte[] key, int oper, byte[] out, int outLen) {
        return mPosManager.gmSm2(in, inLen, key, oper, out, outLen);
    }

    /**
     * Exports the public key of the SM2 key pair keyType (1 to 3) into out.
     */
    public int sm2ExportPK(int keyType, byte[] out) {
        return mPosManager.gmSm2ExportPK(keyType, out);
    }

    public int sm2Sign(byte[] id, int idLen, byte[] priKey, byte[] pubKey, byte[] in, int inLen, byte[] sign) {
        return mPosManager.gmSm2Sign(id, idLen, priKey, pubKey, in, inLen, sign);
    }

    public int sm2Verify(byte[] id, int idLen, byte[] pubKey, byte[] in, byte[] sign, int signLen) {
        return mPosManager.gmSm2Verify(id, idLen, pubKey, in, sign, signLen);
    }

    /**
     * SM3 digest of the first len bytes of in; out takes 32 bytes.
     */
    public int sm3(byte[] in, int len, byte[] out) {
        return mPosManager.gmSm3(in, len, out);
    }

    public int sm4(byte[] in, int len, byte[] key, byte[] iv, byte[] out, int mode) {
        return mPosManager.gmSm4(in, len, out, key, iv, mode);
    }

    /**
     * Fills out with len random bytes.
     */
    public int getRand(int len, byte[] out) {
        return mPosManager.gmRand(len, out);
    }
}
