package com.melmerio.trans.api;

import android.content.Context;
import android.util.Log;

import com.melmerio.trans.api.constants.PosType;

/**
 * Dispatches each query on PosType.model. "A90Z" goes to DevInfoApiBY, "A90S" goes to DevInfoApiSB
 * where a method exists, and any other model gets null or the stated fallback. PosType.model must
 * not be null, since equals is called on it and would throw NullPointerException.
 */
public class DevInfoApi {
    /**
     * Only the A90Z path needs a Context. DevInfoApiBY keeps it in a static field, so one
     * construction or setContext call covers every later static call. DevInfoApiBY calls made
     * before that see a null context.
     */
    public DevInfoApi(Context context) {
        if (PosType.model.equals("A90Z")) {
            DevInfoApiBY.setContext(context);
        } else if (PosType.model.equals("A90S")) {

        }
    }
    /**
     * Has the same effect as the constructor, for callers that never create an instance. A later
     * call replaces the stored context.
     */
    public static void setContext(Context context) {
        if (PosType.model.equals("A90Z")) {
            DevInfoApiBY.setContext(context);
        } else if (PosType.model.equals("A90S")) {

        }
    }
    /*********************************************************
     Function:			DevInfoGetSerialNo_Api
     Description:		获取设备读取序列号
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串序列号
     *********************************************************/
    public static String DevInfoGetSerialNo_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetSerialNo_Api();
        } else if (PosType.model.equals("A90S")) {
            return DevInfoApiSB.DevInfoGetSerialNo_Api();
        }
        return null;
    }

    /*********************************************************
     Function:			DevInfoGetIMSI_Api
     Description:		获取设备IMSI
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串IMSI
     *********************************************************/
    public static String DevInfoGetIMSI_Api() {
        // Logs the model before dispatch, so the branch taken can be seen in logcat.
        Log.d("DevInfoGetIMSI_Api", "PosType = " + PosType.model);
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetIMSI_Api();
        } else if (PosType.model.equals("A90S")) {
            // A90S has no IMSI source here, so it returns null like an unknown model.
            return null;
        }
        return null;
    }

    /*********************************************************
     Function:			DevInfoGetICCID_Api
     Description:		获取设备ICCID卡号
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串ICCID卡号
     *********************************************************/
    public static String DevInfoGetICCID_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetICCID_Api();
        } else {
            // Only A90Z answers this query; every other model gets null.
            return null;
        }
    }

    /*********************************************************
     Function:			DevInfoGetManufacture_Api
     Description:		读取设备生产厂信息
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			返回字符串生产厂信息
     *********************************************************/
    public static String DevInfoGetManufacture_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetManufacture_Api();
        } else {
            return null;
        }
    }

    /*********************************************************
     Function:			DevInfoGetModel_Api
     Description:		终端型号
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串型号
     *********************************************************/
    public static String DevInfoGetModel_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetModel_Api();
        } else {
            return null;
        }
    }

    /*********************************************************
     Function:			DevInfoGetAndroidOSVersion_Api
     Description:		读取操作系统版本
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串版本号
     *********************************************************/
    public static String DevInfoGetAndroidOSVersion_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetAndroidOSVersion_Api();
        } else if (PosType.model.equals("A90S")) {
            return DevInfoApiSB.DevInfoGetAndroidOSVersion_Api();
        }
        return null;
    }

    /*********************************************************
     Function:			DevInfoGetAndroidKernelVersion_Api
     Description:		读取操作系统内核版本
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串版本号
     *********************************************************/
    public static String DevInfoGetAndroidKernelVersion_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetAndroidKernelVersion_Api();
        } else if (PosType.model.equals("A90S")) {
            return DevInfoApiSB.DevInfoGetAndroidKernelVersion_Api();
        }
        return null;
    }

    /*********************************************************
     Function:			DevInfoGetROMVerion_Api
     Description:		获取固件版本
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串版本号
     *********************************************************/
    public static String DevInfoGetROMVerion_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetROMVerion_Api();
        } else {
            return null;
        }
    }

    /*********************************************************
     Function:			DevInfoGetFirmwareVersion_Api
     Description:		获取程序版本号
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串版本号
     *********************************************************/
    public static String DevInfoGetFirmwareVersion_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetFirmwareVersion_Api();
        } else if (PosType.model.equals("A90S")) {
            return DevInfoApiSB.DevInfoGetFirmwareVersion_Api();
        }
        return null;
    }

    /*********************************************************
     Function:			DevInfoGetHardwareVersion_Api
     Description:		获取硬件版本号
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串版本号
     *********************************************************/
    public static String DevInfoGetHardwareVersion_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetHardwareVersion_Api();
        } else if (PosType.model.equals("A90S")) {
            return DevInfoApiSB.DevInfoGetHardwareVersion_Api();
        }
        return null;
    }

    /*********************************************************
     Function:			DevInfoGetSETime_Api
     Description:		获取安全模块时间
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			long数字
     *********************************************************/
    public static Long DevInfoGetSETime_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetSETime_Api();
        } else {
            // -1L marks the value as unavailable on models other than A90Z. Test for it before
            // treating the result as a time.
            return -1L;
        }
    }

    /*********************************************************
     Function:			DevInfoUpdateSystemTime_Api
     Description:		修改系统时间
     Input pParam:		String 时间字符串如："20210630","132140"
     Output pResult:	NULL
     Return:			布尔类型
     *********************************************************/
    public static Boolean DevInfoUpdateSystemTime_Api(String date, String time) {
        // The try also catches a NullPointerException from a null PosType.model, so this method
        // returns false where the other getters would throw.
        try {
            if (PosType.model.equals("A90Z")) {
                return DevInfoApiBY.DevInfoUpdateSystemTime_Api(date,time);
            } else {
                // Any model other than A90Z reports false without changing the time.
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /*********************************************************
     Function:			DevInfogetSafeModuleVersion_Api
     Description:		读取安全模块版本号
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串
     *********************************************************/
    public static String DevInfogetSafeModuleVersion_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfogetSafeModuleVersion_Api();
        } else if (PosType.model.equals("A90S")) {

        }
        return null;
    }

    /*********************************************************
     Function:			DevInfoGetTUSN_Api
     Description:		读取硬件唯一TUSN
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			字符串
     *********************************************************/
    public static String DevInfoGetTUSN_Api() {
        if (PosType.model.equals("A90Z")) {
            return DevInfoApiBY.DevInfoGetTUSN_Api();
        } else if (PosType.model.equals("A90S")) {

        }
        return null;
    }
}
