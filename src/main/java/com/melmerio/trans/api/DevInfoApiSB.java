/*
 * Reads the serial number and version strings through one shared accessory manager, obtained once
 * when the class initializes; each method differs only in the numeric selector it passes to
 * getVersion.
 */
package com.melmerio.trans.api;

import com.pos.sdk.accessory.PosAccessoryManager;

public class DevInfoApiSB {

    static PosAccessoryManager posManager= PosAccessoryManager.getDefault();

    public static String DevInfoGetSerialNo_Api() {
        return posManager.getVersion(6);
    }

    public static String DevInfoGetAndroidOSVersion_Api() {
        return posManager.getVersion(3);
    }
    public static String DevInfoGetAndroidKernelVersion_Api() {
        return posManager.getVersion(9);
    }
    public static String DevInfoGetFirmwareVersion_Api() {
        return posManager.getVersion(1);
    }
    public static String DevInfoGetHardwareVersion_Api() {
        return posManager.getVersion(4);
    }
}
