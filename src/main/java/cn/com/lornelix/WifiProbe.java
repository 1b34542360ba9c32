package cn.com.lornelix;

/**
 * The terminal's Wi-Fi probe: switched on and off, and its records read. Thin wrapper over
 * PosManager's probe natives: device results come back unchanged (1 is success).
 */
public class WifiProbe {

    private PosManager mPosManager = PosManager.create();

    public int open() {
        return mPosManager.openWifiProbe();
    }

    public int close() {
        return mPosManager.closeWifiProbe();
    }

    /** The records seen since the last read, a line each: MAC, SSID and time in ms, comma separated. */
    public String readInfo() {
        return mPosManager.readProbeInfo();
    }
}
