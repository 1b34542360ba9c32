package com.melmerio.appsdk.api.interfaces;

/** A device seen by the Wi-Fi probe (WIFIProbeHandler.WifiProbeRegister_Api). */
interface ITaskCallback {
    void getWifiProbeCallback(String mac, String ssid, long timestamp);
}
