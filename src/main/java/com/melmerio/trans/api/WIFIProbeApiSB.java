package com.melmerio.trans.api;

import android.content.Context;

/**
 * Wi-Fi probe on the A90S. No vendor call for the probe is known, so opening and closing
 * report failure and no record is ever delivered to a registered callback.
 */
class WIFIProbeApiSB {

    /** The probe needs no context here. */
    static void setContext(Context context) {
    }

    static void WifiProbeOpen_Api(WIFIProbeApi.ISwitchCallback callback) {
        callback.swich(WIFIProbeApi.WiFiProbe_Open_Failed, "wifi probe not supported");
    }

    static void WifiProbeClose_Api(WIFIProbeApi.ISwitchCallback callback) {
        callback.swich(WIFIProbeApi.WiFiProbe_Close_Failed, "wifi probe not supported");
    }

    /** Nothing is sniffed, so the callback is never called. */
    static void WifiProbeRegister_Api(WIFIProbeApi.ITaskCallback callback) {
    }

    static void WifiProbeUnregister_Api(WIFIProbeApi.ITaskCallback callback) {
    }
}
