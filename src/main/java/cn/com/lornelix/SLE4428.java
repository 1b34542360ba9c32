package cn.com.lornelix;

/**
 * SLE4428 memory card. Thin wrapper over PosManager: 1 is success, except the read, which
 * returns the number of bytes read. Buffers that are null or shorter than the given length
 * return -101.
 */
public class SLE4428 {

    private PosManager mPosManager = PosManager.create();

    protected SLE4428() {
    }

    public int powerOn() {
        return mPosManager.iccSle4428PowerOn();
    }

    public int powerDown() {
        return mPosManager.iccSle4428PowerDown();
    }

    public int readNoProtect(int addr, byte[] buf, int len) {
        if (buf == null || len < 0 || len > buf.length) {
            return -101;
        }
        return mPosManager.iccSle4428ReadNoProtect(addr, buf, len);
    }

    public int writeNoProtect(int addr, byte[] buf, int len) {
        if (buf == null || len < 0 || len > buf.length) {
            return -101;
        }
        return mPosManager.iccSle4428WriteNoProtect(addr, buf, len);
    }

    /**
     * Writes and then sets the protection bits of the written bytes; bpc is the protect value
     * compared by the card.
     */
    public int writeAndCompareProtect(int addr, byte[] buf, int len, byte bpc) {
        if (buf == null || len < 0 || len > buf.length) {
            return -101;
        }
        return mPosManager.iccSle4428WriteAndCompareProtect(addr, buf, len, bpc);
    }

    /**
     * Presents the two PSC bytes.
     */
    public int verifyKey(byte psc1, byte psc2) {
        return mPosManager.iccSle4428VerifyKey(psc1, psc2);
    }
}
