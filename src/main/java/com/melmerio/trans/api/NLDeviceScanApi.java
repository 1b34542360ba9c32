/*
 * Routes barcode-scanner calls according to PosType.model. On "A90Z" each call is forwarded to
 * NLDeviceScanApiBY, and on any other model nothing happens, with getters returning false or null.
 * setContext is where the A90Z path gets its device handle, so it must run before open, scan and
 * the other calls. Until then those calls return early or give false or null.
 */
package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.PosType;

public class NLDeviceScanApi {

    /**
     * Context from the latest setContext call, null until it runs.
     */
    public static Context mcontext;

    /**
     * On A90Z this also makes NLDeviceScanApiBY create its device, so it must precede every other
     * call here.
     */
    public static void setContext(Context context) {
        mcontext = context;
        if(PosType.model.equals("A90Z")) {
            com.melmerio.trans.api.NLDeviceScanApiBY.setContext(mcontext);
        }else if(PosType.model.equals("A90S")) {

        }
    }

    /**
     * Callback type passed through NLOpen_Api to NLDeviceScanApiBY, which hands it each (data,
     * len) pair from the device unchanged.
     */
    public interface NLDataListener {
        void actionRecv(byte[] buf, int len);
    }

    public static void NLOpen_Api(NLDataListener NlListener) {
        if(PosType.model.equals("A90Z")) {
            com.melmerio.trans.api.NLDeviceScanApiBY.NLOpen_Api(NlListener);
        }else if(PosType.model.equals("A90S")) {

        }
    }

    public static void NLsetScanMode_Api(int mode) {
        if(PosType.model.equals("A90Z")) {
            com.melmerio.trans.api.NLDeviceScanApiBY.NLsetScanMode_Api(mode);
        }else if(PosType.model.equals("A90S")) {

        }
    }

    public static void NLstartScan_Api() {
        if(PosType.model.equals("A90Z")) {
            com.melmerio.trans.api.NLDeviceScanApiBY.NLstartScan_Api();
        }else if(PosType.model.equals("A90S")) {

        }
    }

    /**
     * On A90Z, returns the device's result. It returns false when the device is missing or the
     * model differs.
     */
    public static boolean NLsetTimeOut_Api(int time) {
        if(PosType.model.equals("A90Z")) {
            return com.melmerio.trans.api.NLDeviceScanApiBY.NLsetTimeOut_Api(time);
        }else if(PosType.model.equals("A90S")) {

        }
        return false;
    }

    public static void NLreboot_Api() {
        if(PosType.model.equals("A90Z")) {
            com.melmerio.trans.api.NLDeviceScanApiBY.NLreboot_Api();
        }else if(PosType.model.equals("A90S")) {

        }
    }

    public static void NLclose_Api() {
        if(PosType.model.equals("A90Z")) {
            com.melmerio.trans.api.NLDeviceScanApiBY.NLclose_Api();
        }else if(PosType.model.equals("A90S")) {

        }
    }

    public static void NLsetAudio_Api(boolean audio) {
        if(PosType.model.equals("A90Z")) {
            com.melmerio.trans.api.NLDeviceScanApiBY.NLsetAudio_Api(audio);
        }else if(PosType.model.equals("A90S")) {

        }
    }
    /**
     * On A90Z, returns the flag stored by NLsetAudio_Api (initially true); on other models, false.
     */
    public static boolean NLgetAudio_Api () {
        if(PosType.model.equals("A90Z")) {
            return com.melmerio.trans.api.NLDeviceScanApiBY.NLgetAudio_Api();
        }else if(PosType.model.equals("A90S")) {

        }
        return false;
    }

    /**
     * Null on models other than A90Z, or when no device has been created.
     */
    public static String NLgetDeviceInformation_Api() {
        if(PosType.model.equals("A90Z")) {
            return com.melmerio.trans.api.NLDeviceScanApiBY.NLgetDeviceInformation_Api();
        }else if(PosType.model.equals("A90S")) {

        }
        return null;
    }
    public static String NLGetSdkVersion_Api() {
        if(PosType.model.equals("A90Z")) {
            return com.melmerio.trans.api.NLDeviceScanApiBY.NLGetSdkVersion_Api();
        }else if(PosType.model.equals("A90S")) {

        }
        return null;
    }

}
