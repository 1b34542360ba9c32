package cn.com.lornelix;

/**
 * SLE4442 memory card. Thin wrapper over PosManager: 1 is success, except getATR (negative is an
 * error) and read (returns the number of bytes read). Buffers that are null or too short return
 * -101. Areas: 0 main memory, 1 protection memory, 2 security memory.
 */
public class SLE4442 {

    private static final byte AREA_SECURITY = 2;
    /** The card has a single key, the PSC. */
    private static final byte KEY_PSC = 0;

    private PosManager mPosManager = PosManager.create();

    protected SLE4442() {
    }

    public int open() {
        return mPosManager.iccSle4442Open();
    }

    public int close() {
        return mPosManager.iccSle4442Close();
    }

    /**
     * Reads the card's answer to reset (4 bytes) into atr.
     */
    public int getATR(byte[] atr, int len) {
        if (atr == null || len < 0 || len > atr.length) {
            return -101;
        }
        return mPosManager.iccSle4442CheckCardType(atr, len);
    }

    public int read(byte area, byte offset, byte[] buf, int len) {
        if (buf == null || len < 0 || len > buf.length) {
            return -101;
        }
        return mPosManager.iccSle4442Read(area, offset, buf, len);
    }

    /**
     * Writes len bytes of buf at offset of the area (the name is spelled as its callers use it).
     */
    public int wirte(byte area, byte offset, byte[] buf, int len) {
        if (buf == null || len < 0 || len > buf.length) {
            return -101;
        }
        return mPosManager.iccSle4442Write(area, offset, buf, len);
    }

    /**
     * Presents the 3-byte PSC.
     */
    public int verifyKey(byte[] psc) {
        if (psc == null || psc.length < 3) {
            return -101;
        }
        return mPosManager.iccSle4442VerifyKey(psc);
    }

    /**
     * Replaces the 3-byte PSC; the card must have been verified with the old one.
     */
    public int modifyKey(byte[] oldKey, byte[] newKey) {
        if (oldKey == null || oldKey.length < 3 || newKey == null || newKey.length < 3) {
            return -101;
        }
        return mPosManager.iccSle4442ModifyKey(KEY_PSC, oldKey, 3, newKey, 3);
    }

    /**
     * Returns how many PSC presentations are left (0 to 3): the set bits of the error counter,
     * the first byte of the security memory. A failed read returns its negative code.
     */
    public int remainCheckTime() {
        byte[] counter = new byte[1];
        int ret = mPosManager.iccSle4442Read(AREA_SECURITY, (byte) 0, counter, 1);
        if (ret < 0) {
            return ret;
        }
        return Integer.bitCount(counter[0] & 0x07);
    }
}
