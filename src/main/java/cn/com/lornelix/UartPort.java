package cn.com.lornelix;

/**
 * The diagnostic UART (serial port 0). Thin wrapper over PosManager: buffers that are null or
 * shorter than the given length return -101, other results come from the device unchanged
 * (open: -112 = already open; close: 1 = closed; read and write: byte counts).
 */
public class UartPort {

    private PosManager mPosManager = PosManager.create();

    protected UartPort() {
    }

    public int open() {
        return mPosManager.diagUartOpen();
    }

    public int close() {
        return mPosManager.diagUartClose();
    }

    public int writeData(byte[] data, int len) {
        if (data == null || len < 0 || len > data.length) {
            return -101;
        }
        return mPosManager.diagUartWrite(data, len);
    }

    /**
     * Returns the number of bytes read, 0 when nothing is waiting.
     */
    public int readData(byte[] data, int len) {
        if (data == null || len < 0 || len > data.length) {
            return -101;
        }
        return mPosManager.diagUartRead(data, len);
    }

    public int clearInputBuffer() {
        return mPosManager.diagUartClearBuffer();
    }

    /**
     * Asks the device whether its buffer is empty; flag selects the buffer (true 1, false 0).
     */
    public int isBufferEmpty(boolean flag) {
        return mPosManager.diagUartBufferEmpty(flag ? 1 : 0);
    }
}
