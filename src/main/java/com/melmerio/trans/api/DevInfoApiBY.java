/*
 * Reads device identity, version and secure-module data from the platform SDK; the IMSI read
 * instead returns ApnApiBY's SIM info after ApnOpen. Each method builds a fresh PosManager and
 * queries its devInfo view with the static context that setContext stores, so setContext must run
 * before any read. Only the time update and secure-module version methods catch exceptions; the
 * others let SDK failures reach the caller.
 */
package com.melmerio.trans.api;

import android.content.Context;

import cn.com.lornelix.PosManager;

class DevInfoApiBY{
    /**
     * Shared by every method here and null until setContext runs, so earlier calls hand a null
     * context to the SDK.
     */
    public static Context context;
    public static void setContext(Context context) {
        DevInfoApiBY.context = context;
    }

    public static String DevInfoGetSerialNo_Api() {
        return PosManager.create().devInfo(context).getSN();
    }
    public static String DevInfoGetIMSI_Api() {
        ApnApiBY.ApnOpen(context);
        return ApnApiBY.getSIMInfo();
    }

    public static String DevInfoGetICCID_Api() {
        // The ICCID is read before ApnOpen, and the later getSIMInfo result is discarded, so the
        // devInfo ICCID is what callers get.
        String iccid = PosManager.create().devInfo(context).getICCID();
        ApnApiBY.ApnOpen(context);
        ApnApiBY.getSIMInfo();
        return iccid;
    }

    public static String DevInfoGetManufacture_Api() {
        return PosManager.create().devInfo(context).getManufacture();
    }

    public static String DevInfoGetModel_Api() {
       return  PosManager.create().devInfo(context).getModel();
    }

    public static String DevInfoGetAndroidOSVersion_Api() {
        return  PosManager.create().devInfo(context).getAndroidOSVersion();
    }

    public static String DevInfoGetAndroidKernelVersion_Api() {
        return  PosManager.create().devInfo(context).getAndroidKernelVersion();
    }

    public static String DevInfoGetROMVerion_Api() {
        return  PosManager.create().devInfo(context).getROMVerion();
    }

    public static String DevInfoGetFirmwareVersion_Api() {
        return  PosManager.create().devInfo(context).getFirmwareVersion();
    }

    public static String DevInfoGetHardwareVersion_Api() {
         return  PosManager.create().devInfo(context).getHardwareVersion();
    }

    public static Long DevInfoGetSETime_Api() {
        return  PosManager.create().devInfo(context).getSETime();
    }

    public static Boolean DevInfoUpdateSystemTime_Api(String date, String time) {
    	try {
    		return  PosManager.create().devInfo(context).updateSystemTime(date,time);
		} catch (Exception e) {
			return false;
		}
    }
    
    public static String DevInfogetSafeModuleVersion_Api()
    {
    	// An Exception here is swallowed and null is returned, the same value the wrapper gives
    	// for unsupported models.
    	try {
    		return  PosManager.create().devInfo(context).getVOSVersion();
		} catch (Exception e) {
		}
    		return null;
    	
    }
    
    public static String DevInfoGetTUSN_Api()
    {
        return  PosManager.create().devInfo(context).getTUSN();
    	
    }
}
