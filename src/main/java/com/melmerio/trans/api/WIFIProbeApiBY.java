package com.melmerio.trans.api;

import android.content.Context;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.WifiProbe;

/**
 * Wi-Fi probe on the A90Z: opening and closing switch the device's probe and report its result.
 * The device's probe records come in a form this project does not know, so no record is ever
 * delivered to a registered callback.
 */
class WIFIProbeApiBY {

    private static final WifiProbe probe = new WifiProbe();

    /** The probe needs no context here. */
    static void setContext(Context context) {
    }

    static void WifiProbeOpen_Api(WIFIProbeApi.ISwitchCallback callback) {
        if (probe.open() == PosManager.API_SUCCESS) {
            callback.swich(WIFIProbeApi.WiFiProbe_Open_Succeed, "success");
        } else {
            callback.swich(WIFIProbeApi.WiFiProbe_Open_Failed, "failed");
        }
    }

    static void WifiProbeClose_Api(WIFIProbeApi.ISwitchCallback callback) {
        if (probe.close() == PosManager.API_SUCCESS) {
            callback.swich(WIFIProbeApi.WiFiProbe_Close_Succeed, "success");
        } else {
            callback.swich(WIFIProbeApi.WiFiProbe_Close_Failed, "failed");
        }
    }

    /** Nothing is delivered, so the callback is never called. */
    static void WifiProbeRegister_Api(WIFIProbeApi.ITaskCallback callback) {
    }

    static void WifiProbeUnregister_Api(WIFIProbeApi.ITaskCallback callback) {
    }
}
