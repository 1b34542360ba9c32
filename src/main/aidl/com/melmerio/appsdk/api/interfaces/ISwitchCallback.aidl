package com.melmerio.appsdk.api.interfaces;

/** Result of opening or closing the Wi-Fi probe (WIFIProbeHandler). */
interface ISwitchCallback {
    void swich(int code, String msg);
}
