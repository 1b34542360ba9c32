/*
 * Holds a single NLDevice that setContext obtains from PosManager. Every device method first
 * checks that handle and does nothing, or returns false or null, while it is still null. Opening
 * registers an adapter that forwards each received buffer to the caller's NLDeviceScanApi
 * listener. The audio flag is only a stored boolean that is never sent to the device.
 */
package com.melmerio.trans.api;

import android.content.Context;

import cn.com.lornelix.NLDevice;
import cn.com.lornelix.PosManager;

import com.melmerio.utils.Log;

public class NLDeviceScanApiBY {

    private static final String TAG = "NLDeviceApiBY";

    public static Context mcontext;

    /**
     * Starts true and is touched only by NLsetAudio_Api and NLgetAudio_Api.
     */
    public static boolean NlAudio = true;

    /**
     * Null until setContext, which makes every device call a no-op before then.
     */
    private static NLDevice                mNLDevice       = null;

    public static void setContext(Context context) {
        Log.writeLog(  "NLDeviceApiBY++++=====setcontext");
        mcontext = context;
        // Each setContext call replaces the handle with a fresh one from PosManager.
        mNLDevice = PosManager.create().nLDevice();
    }

    public interface NLDataListener {
        void actionRecv(byte[] buf, int len);
    }


    public static void NLOpen_Api(NLDeviceScanApi.NLDataListener NlListener){
        if(mNLDevice == null)
            return;
        Log.writeLog(  "NLDeviceApiBY++++=====NLOpen_Api");
        // The adapter captures NlListener and forwards each callback unchanged, so a null listener
        // fails only when data arrives.
        mNLDevice.open(2, new NLDevice.NLDataListener() {
            @Override
            public void actionRecv(byte[] data, int len) {
                NlListener.actionRecv(data,len);
            }
        });
    }



    public static void NLsetScanMode_Api(int mode){
        if(mNLDevice == null)
            return;
        Log.writeLog(  "NLDeviceApiBY++++=====NLsetScanMode_Api");
        // Mode 1 is single, 2 is sensor and 3 is continuous; any other value, such as 0 or 5,
        // falls back to single mode.
        switch (mode) {
            case 3:
                mNLDevice.setScanMode(NLDevice.ScanMode.CONTINUOUS_MODE);
                break;
            case 1:
                mNLDevice.setScanMode(NLDevice.ScanMode.SINGLE_MODE);
                break;
            case 2:
                mNLDevice.setScanMode(NLDevice.ScanMode.SENSOR_MODE);
                break;
            default:
                mNLDevice.setScanMode(NLDevice.ScanMode.SINGLE_MODE);
                break;
        }
    }

    public static void NLstartScan_Api(){
        Log.writeLog(  "NLDeviceApiBY++++=====NLstartScan_Api");
        if(mNLDevice != null){
            mNLDevice.startScan();
        }
    }

    /**
     * Returns the device's answer, or false when setContext has not run.
     */
    public static boolean NLsetTimeOut_Api(int time){
        Log.writeLog(  "NLDeviceApiBY++++=====NLsetTimeOut_Api");
        if(mNLDevice != null){
            return mNLDevice.setTimeOut(time);
        }
        return false;
    }

    public static void NLreboot_Api(){
        if(mNLDevice != null) {
            mNLDevice.reboot();
        }
    }

    public static void NLclose_Api() {
        if(mNLDevice != null) {
            mNLDevice.close();
        }
    }
    /**
     * Stores the flag only; no device call is made.
     */
    public static void NLsetAudio_Api(boolean audio) {
        NlAudio = audio;
    }

    public static boolean NLgetAudio_Api() {
        return NlAudio;
    }


    /**
     * Null before setContext; otherwise returns the device's string as is.
     */
    public static String NLgetDeviceInformation_Api() {
        if(mNLDevice == null)
            return null;
        String name = null;
        name = mNLDevice.getDeviceInformation();
        return name;
    }
    public static String NLGetSdkVersion_Api() {
        if(mNLDevice == null)
            return null;
        String name = null;
        name = mNLDevice.GetSdkVersion();
        return name;
    }

}
