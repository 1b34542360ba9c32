package cn.com.lornelix;

/**
 * The terminal's Wi-Fi probe, switched on and off. Thin wrapper over PosManager's probe natives:
 * device results come back unchanged (1 is success).
 */
public class WifiProbe {

    private PosManager mPosManager = PosManager.create();

    public int open() {
        return mPosManager.openWifiProbe();
    }

    public int close() {
        return mPosManager.closeWifiProbe();
    }
}
