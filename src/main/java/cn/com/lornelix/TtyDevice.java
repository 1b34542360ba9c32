package cn.com.lornelix;

/**
 * A USB serial device such as /dev/ttyUSB0. Thin wrapper over PosManager's channel forms of the
 * USB serial calls, so several devices can be open at once. The constructor only records the
 * path; open() asks the device for a channel.
 */
public class TtyDevice {

    private PosManager mPosManager = PosManager.create();
    private final String mDevName;
    private int mChannel = -1;

    public TtyDevice(String devName) {
        mDevName = devName;
    }

    /**
     * Returns the channel (>= 0) or a negative code (-112: already open). A null path returns
     * -101.
     */
    public int open() {
        if (mDevName == null) {
            return -101;
        }
        int ret = mPosManager.usbSerialOpen(mDevName);
        if (ret >= 0) {
            mChannel = ret;
        }
        return ret;
    }

    /**
     * Closes the channel if one is open; safe to call after a failed open.
     */
    public void close() {
        if (mChannel >= 0) {
            mPosManager.usbSerialClose1(mChannel);
            mChannel = -1;
        }
    }

    /**
     * Sets the baud rate. Returns 0 on success (the device's 1), otherwise its negative code.
     */
    public int init(int baud) {
        int ret = mPosManager.usbSerialInit1(mChannel, baud);
        return ret == PosManager.API_SUCCESS ? 0 : ret;
    }

    /**
     * Writes the whole array; returns the number of bytes written.
     */
    public int write(byte[] data) {
        if (data == null) {
            return -101;
        }
        return mPosManager.usbSerialWrite1(mChannel, data, data.length);
    }

    /**
     * Reads at most data.length bytes; returns the number read, 0 when nothing is waiting.
     */
    public int read(byte[] data) {
        if (data == null) {
            return -101;
        }
        return mPosManager.usbSerialRead1(mChannel, data, data.length);
    }

    /**
     * Number of bytes waiting; flag selects the buffer (true 1, false 0).
     */
    public int getAvailableNum(boolean flag) {
        return mPosManager.usbSerialGetAvailNum(mChannel, flag ? 1 : 0);
    }
}
