package cn.com.lornelix;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

/**
 * Barcode scan engine on a serial port. open() opens the port and starts a reader thread that
 * hands every chunk the engine sends to the listener; close() stops it. The engine's own command
 * set is not part of this project, so mode, trigger, timeout, reboot and information requests
 * are not sent to it (setTimeOut reports false, getDeviceInformation null).
 */
public class NLDevice {

    private static final String TAG = "NLDevice";
    private static final int POLL_MS = 20;

    public interface NLDataListener {
        void actionRecv(byte[] data, int len);
    }

    public enum ScanMode { SINGLE_MODE, SENSOR_MODE, CONTINUOUS_MODE }

    private SerialPort mPort;
    private volatile Thread mReader;

    protected NLDevice() {
    }

    /**
     * Opens serial port number port (see {@link SerialPort}) and delivers the data read from it
     * to listener, on the reader thread.
     */
    public void open(int port, NLDataListener listener) {
        close();
        mPort = PosManager.create().serialPort();
        int ret = mPort.open(port);
        if (ret < 0) {
            Log.e(TAG, "open port " + port + " failed: " + ret);
            return;
        }
        final SerialPort serial = mPort;
        mReader = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (mReader == Thread.currentThread()) {
                try {
                    int n = serial.read(buf);
                    if (n > 0) {
                        listener.actionRecv(Arrays.copyOf(buf, n), n);
                    } else {
                        Thread.sleep(POLL_MS);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "read failed", e);
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, TAG);
        mReader.start();
    }

    public void setScanMode(ScanMode mode) {
    }

    public void startScan() {
    }

    public boolean setTimeOut(int timeout) {
        return false;
    }

    public void reboot() {
    }

    public void close() {
        Thread reader = mReader;
        mReader = null;
        if (reader != null) {
            reader.interrupt();
            mPort.close();
        }
    }

    public String getDeviceInformation() {
        return null;
    }

    public String GetSdkVersion() {
        return PosManager.SDK_VERSION;
    }
}
