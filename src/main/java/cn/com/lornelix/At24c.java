package cn.com.lornelix;

/**
 * AT24Cxx EEPROM memory card. Thin wrapper over PosManager: buffers that are null or shorter
 * than the given length return -101, other results come from the device unchanged (a positive
 * value means success).
 */
public class At24c {

    private PosManager mPosManager = PosManager.create();

    public At24c() {
    }

    public int open() {
        return mPosManager.iccAt24cOpen();
    }

    public int close() {
        return mPosManager.iccAt24cClose();
    }

    /**
     * Reads len bytes from offset into out. The device result is returned as it is.
     */
    public int read(int offset, byte[] out, int len) {
        if (out == null || len < 0 || len > out.length) {
            return -101;
        }
        return mPosManager.iccAt24cRead(offset, out, len);
    }

    public int write(int offset, byte[] in, int len) {
        if (in == null || len < 0 || len > in.length) {
            return -101;
        }
        return mPosManager.iccAt24cWrite(offset, in, len);
    }

    /**
     * Returns the EEPROM chip type (AT24C01 = 1 ... AT24C64 = 6), or a negative error code.
     */
    public int checkType() {
        return mPosManager.iccAt24cCheckType();
    }
}
