package com.melmerio.trans.api;

import android.content.Context;
import android.os.SystemClock;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.WifiProbe;

/**
 * Wi-Fi probe on the A90Z: opening and closing switch the device's probe and report its result;
 * a registered callback gets the probe's records.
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

    /** The registered callback; each registration's reader runs until it is replaced or removed. */
    private static volatile WIFIProbeApi.ITaskCallback task;

    /** Reads the probe's records about once a second; a line that is not MAC,SSID,time is passed over. */
    static void WifiProbeRegister_Api(WIFIProbeApi.ITaskCallback callback) {
        task = callback;
        new Thread(() -> {
            while (task == callback) {
                String info = probe.readInfo();
                for (String line : info == null ? new String[0] : info.split("\n")) {
                    String[] f = line.trim().split(",");
                    if (f.length == 3 && f[2].matches("\\d+")) {
                        callback.getWifiProbeCallback(f[0], f[1], Long.parseLong(f[2]));
                    }
                }
                SystemClock.sleep(1000);
            }
        }, "WifiProbeReader").start();
    }

    /** The service hands a new wrapper, not the registered one: any registration ends. */
    static void WifiProbeUnregister_Api(WIFIProbeApi.ITaskCallback callback) {
        task = null;
    }
}
