/*
 * Checks that the process behind the current incoming binder call holds a named permission, and
 * throws SecurityException when it does not. The whole check is skipped while the static checkFlag
 * is false. The string constants name the permissions that callers pass in.
 */
package com.melmerio.appsdk.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.melmerio.utils.Log;

public class PermissionsUtils {
    /**
     * Global switch shared by every caller; it starts false, so validatePermission is a no-op
     * until something sets it true.
     */
    public static boolean checkFlag = false;
    public static final String PERMISSION_ICReader = "smartpos.deviceservice.permission.ICReader";
    public static final String PERMISSION_MagReader = "smartpos.deviceservice.permission.MagReader";
    public static final String PERMISSION_Printer = "smartpos.deviceservice.permission.Printer";
    public static final String PERMISSION_Scanner = "smartpos.deviceservice.permission.Scanner";
    public static final String PERMISSION_Led = "smartpos.deviceservice.permission.Led";
    public static final String PERMISSION_PBOC = "smartpos.deviceservice.permission.PBOC";
    public static final String PERMISSION_Pinpad = "smartpos.deviceservice.permission.Pinpad";
    public static final String PERMISSION_RFReader = "smartpos.deviceservice.permission.RFReader";
    public static final String PERMISSION_Modem = "smartpos.deviceservice.permission.Modem";
    public static final String PERMISSION_DeviceInfo = "smartpos.deviceservice.permission.DeviceInfo";
    public static final String PERMISSION_Beeper = "smartpos.deviceservice.permission.Beeper";
    public static final String PERMISSION_CashBox = "smartpos.deviceservice.permission.CashBox";
    public static final String PERMISSION_SAMV = "smartpos.deviceservice.permission.SAMV";
    public static final String PERMISSION_SerialPort = "smartpos.deviceservice.permission.SerialPort";
    /**
     * Must run on the binder thread serving the call. Outside a transaction, getCallingPid and
     * getCallingUid return this process's own ids, so the check would test this process instead.
     */
    public static void validatePermission(Context context,String permission){
        if(!checkFlag){
            return;
        }
        // Starts at -1, the value of PERMISSION_DENIED. If checkPermission throws, the exception
        // is only logged and the call still ends in SecurityException.
        int result=-1;
        try {
            int pid=Binder.getCallingPid();
            int uid=Binder.getCallingUid();
            result=context.checkPermission(permission,pid,uid);
            Log.WriteApiLog.e("PermissionsUtils", "checkPermission ret: "+result+" permission: "+permission+" pid: "+pid+" uid: "+uid);
        }catch (Exception e){
            Log.WriteApiLog.e("PermissionsUtils", e.getMessage());
            e.printStackTrace();
        }
        if(result!= PackageManager.PERMISSION_GRANTED){
            Log.WriteApiLog.e("PermissionsUtils", "Permission denied, requires %s permission:"+permission);
            throw new SecurityException(String.format("Permission denied, requires %s permission.",permission));
        }
    }
}
