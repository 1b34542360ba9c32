package com.melmerio.appsdk.api.wifiprobe;

import com.melmerio.appsdk.api.interfaces.ISwitchCallback;
import com.melmerio.appsdk.api.interfaces.ITaskCallback;

/**
 * Wi-Fi probe: switch it and listen for nearby devices (trans.api.WIFIProbeApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface WIFIProbeHandler {
    void WifiProbeOpen_Api(ISwitchCallback callback);
    void WifiProbeClose_Api(ISwitchCallback callback);
    void WifiProbeRegister_Api(ITaskCallback callback);
    void WifiProbeUnregister_Api(ITaskCallback callback);
    void WifiProbeStartInfo_Api(ISwitchCallback callback);
    void WifiProbeCloseInfo_Api(ISwitchCallback callback);
}
