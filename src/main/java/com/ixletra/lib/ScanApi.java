/*
 * Starts and stops barcode scans and reports results through an IScanResult callback. ScanOpen_Api
 * normalises the caller's Bundle with getScanParam and then takes one of two paths. On UPT
 * hardware it scans synchronously on the calling thread. Otherwise it launches a scanner activity
 * and starts a polling thread that turns the shared SCANS_STATUS and SCANS_DATA fields into
 * success or failure callbacks. ScanClose_Api clears the open flag, which ends that polling loop,
 * and finishes any registered scannerActivity. ScanDecodeData_Api decodes raw bytes using the
 * context saved by the last ScanOpen_Api.
 */
package com.ixletra.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.ixletra.lib.by.RussiaScannerActivity;
import com.ixletra.lib.by.ScannerActivity;
import com.ixletra.lib.by.ScannerInitParams;
import com.ixletra.lib.by.UMScannerActivity;
import com.ixletra.lib.tools.VsScanTools;
import com.melmerio.appsdk.api.interfaces.IScanResult;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.trans.api.UptApi;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.UMSCaptureActivity;

public class ScanApi {
    public static final String TAG = "ScanApi";
    /**
     * Keys for the caller's Bundle. This class reads only tools, timeouts, flash, mode, code mode,
     * multi-time and time interval; the whole Bundle is forwarded to the launched activity as the
     * "param" extra.
     */
    public final static String BDL_SCAN_ONESHOT = "scan_oneshot";
    public final static String BDL_SCAN_VIBRATE = "scan_vibrate";
    public final static String BDL_SCAN_TOGGLE_ON = "scan_toggle_no";
    public final static String BDL_SCAN_CAMERA_FORE = "scan_camera_fore";
    public final static String BDL_SCAN_TOOLS = "scan_tools";
    public final static String BDL_SCAN_MULTTIME = "scan_multime";
    public final static String BDL_SCAN_DETEC = "scan_Detec";
    public final static String BDL_SCAN_RERIOD = "scan_Period";
    public final static String BDL_SCAN_MAXTHRESHOLD = "scan_MaxThreshold";
    public final static String BDL_SCAN_MODE = "scan_mode";
    public static final String BDL_SCAN_FlASH = "scan_flash";
    public static final String BDL_SCAN_HEIGHT = "scan_height";
    public static final String BDL_SCAN_WIDTH = "scan_width";
    public static final String BDL_SCAN_TIMEOUTS = "scan_timeouts";
    public static final String BDL_SCAN_DIALOGTITLE = "title_text";
    //扫码模式：条码模式/二维码模式/混合模式
    public static final String BDL_SCAN_CODE_MODE = "scan_barcode_mode";
    /**
     * Values for BDL_SCAN_CODE_MODE, passed to ScannerInitParams.activeBarcode when the licence
     * gives alogType 1; a missing key defaults to 0.
     */
    public static final int   BDL_SCAN_CODE_ALL        = 0;  //支持条码和二维码
    public static final int   BDL_SCAN_CODE_ONLY_BARCODE = 1;  //条形码模式
    public static final int   BDL_SCAN_CODE_ONLY_QRCODE  = 2;  //二维码模式

    public static final String BDL_SCAN_TIME_INTERVAL       = "scan_time_interval";   //重复扫码间隔时间

    public static final String BDL_SWITCHICON_VISIBLE       = "scan_switchicon_visible";   //闪光灯和前后摄像头切换按钮
    public static final String BDL_SCAN_LAYOUT_TITLE        = "scan_layout_title";
    public static final String BDL_SCAN_LAYOUT_SUBTEXT        = "scan_subtext";
    public static final String BDL_SCAN_LAYOUT_ESCBTN_TEXT        = "scan_layout_escbtn_text";
    public static final String BDL_SCAN_LAYOUT_ESCBTN_POSIT        = "scan_layout_escbtn_posit";
    public static final String BDL_SCAN_LAYOUT_TYPES        = "scan_layout_type";
    public static final String BDL_SCAN_CUSTOM_TITLE_SIZE        = "scan_custom_title_size";   //标题字号颜色
    public static final String BDL_SCAN_CUSTOM_TITLE_COLOR        = "scan_custom_title_color";
    public static final String BDL_SCAN_CUSTOM_TITLE_FONT        = "scan_custom_title_font";
    public static final String BDL_SCAN_CUSTOM_BTNTEXT_COLOR        = "scan_custom_btntext_color";  //按键字号颜色
    public static final String BDL_SCAN_CUSTOM_BTNTEXT_SIZE        = "scan_custom_btntext_size";
    public static final String BDL_SCAN_CUSTOM_BTNTEXT_FONT        = "scan_custom_btntext_font";
    public static final String BDL_SCAN_CUSTOM_TITLEBAR_COLOR        = "scan_custom_title_bgcolor";

    /*rus*/
    public static final String BDL_SCAN_CUSTOM_WARM_SIZE        = "scan_custom_warm_size";
    public static final String BDL_SCAN_CUSTOM_WARM_COLOR        = "scan_custom_warm_color";
    public static final String BDL_SCAN_CUSTOM_WARM_FONT        = "scan_custom_warm_font";
    public static final String BDL_SCAN_CUSTOM_SUM_SIZE        = "scan_custom_sum_size";
    public static final String BDL_SCAN_CUSTOM_SUM_COLOR        = "scan_custom_sum_color";
    public static final String BDL_SCAN_CUSTOM_SUM_FONT        = "scan_custom_sum_font";

    public static final String BDL_SCAN_CUSTOM_SUM        = "scan_custom_sum";
    public static final String BDL_SCAN_CUSTOM_BUTTON_SHOW        = "scan_custom_button_show";
    public static final String BDL_SCAN_CUSTOM_TARGET_ACTIVITY        = "scan_custom_target_activity";
    /*end*/

    public static final String BDL_SCAN_CANINPUT        = "can_input_barcode";  //输入扫码内容

    public static final String BDL_SCAN_BUZZER        = "scan_buzzer";  //扫码成功是否蜂鸣

    /**
     * Both are volatile because the polling thread reads them while other threads change them. The
     * thread loops only while mOpenFlag is true and its captured session still equals
     * mScanSession.
     */
    private static volatile boolean mOpenFlag = false;
    private static volatile int mScanSession = 0;

    /**
     * Status codes reported to onScanFailed. SCANS_STATUS is polled by the scan thread: DONE
     * delivers SCANS_DATA, and CANCEL, ERROR and TIMEROUT end the loop with a failure.
     */
    public static int SCANS_NORMAL = 0;
    public static int SCANS_DONE = 1;
    public static int SCANS_CANCEL = 2;
    public static int SCANS_ERROR = 3;
    public static int SCANS_TIMEROUT = 4;
    public static String SCANS_DATA = null;
    public static int SCANS_STATUS = 0;

    /**
     * Seconds, parsed from the timeouts string; a value of 0 or below disables the polling
     * thread's timeout.
     */
    private static int mTimeOutS = 60;
    private static IScanResult mScanCallback = null;
    private static Context mcontext = null;

    private static boolean mMultiTime=false;
    private static int mTimerInterval = 0;
    private static boolean bFlash = false;
    /**
     * Finished by the timeout branch and by ScanClose_Api whenever it is non-null.
     */
    public static Activity scannerActivity;

    /**
     * 开始扫描
     * @param context 上下文
     * @param bundle 扫码参数
     * @param mScanCallback 回调
     * @return 返回0
     */
    public static int ScanOpen_Api(Context context, Bundle bundle, final IScanResult mScanCallback) {
        // Works on a copy, so the changes below, such as the A90S tools override and alogType,
        // never reach the caller's Bundle.
        bundle = getScanParam(bundle);
        // getScanParam guarantees this key exists, defaulting to "60"; a non-numeric string throws
        // NumberFormatException before anything else runs.
        mTimeOutS = Integer.parseInt(bundle.getString("scan_timeouts", "60"));
        bFlash = bundle.getBoolean(BDL_SCAN_FlASH, false);
        // Called before the new callback is stored, so any previous scan loop stops and its
        // activity is finished without a callback.
        ScanClose_Api();
        ScanApi.mcontext = context;
        ScanApi.mScanCallback = mScanCallback;
        // UPT path: blocks the caller for up to mTimeOutS * 1000 ms, for example 60 s becomes
        // 60000 ms. It does not use mOpenFlag, the session counter or the polling thread.
        if (UptApi.getIsUPT()) {
            Log.d(TAG, "Scan" + mTimeOutS);
            Log.d(TAG, "Scan2");
            UptApi.initUpt_Api();
            // The camera is closed before it is opened, so an earlier session's camera state does
            // not carry over.
            UptApi.closeCamera_Api();
            UptApi.openCamera_Api(true);
            byte[] sScanData = UptApi.startScan_Api(mTimeOutS * 1000);
            Log.d(TAG, "ScanFinish");
            try {
                // Null data is reported as SCANS_ERROR. A RemoteException from either callback is
                // swallowed, and the camera is still closed afterwards.
                if (sScanData != null) {
                    Log.d(TAG, "ScanSuccess");
                    mScanCallback.onScanSuccessed(VsScanTools.decodeData(sScanData));
                } else {
                    Log.d(TAG, "ScanError");
                    mScanCallback.onScanFailed(SCANS_ERROR, "scan error");
                }
            } catch (RemoteException e) {

            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
            UptApi.closeCamera_Api();
        } else {
            if (mOpenFlag)
                return 0;
            // Set before the activity starts, because the polling thread below exits at once if
            // the flag is false.
            mOpenFlag = true;
            // Each open takes a new session number, so a thread from an earlier open sees the
            // mismatch and exits without clearing the newer open's flag.
            final int session = ++mScanSession;
            SCANS_STATUS = SCANS_NORMAL;
            SCANS_DATA = null;

            // On this machine type the zbar tools are forced, whatever the caller asked for.
            if(SystemApi.getMachineType_Api().contentEquals("A90S")){
                bundle.putString(ScanApi.BDL_SCAN_TOOLS, "zbar");
            }

            // Never null here because getScanParam defaults it to "auto"; any value other than
            // "zbar" takes the licence-based branch.
            String toolsType = bundle.getString(BDL_SCAN_TOOLS);
            if (toolsType.contentEquals("zbar")) {
                String strMode = bundle.getString(BDL_SCAN_MODE);
                // Only the ums and custom activities receive the callback directly. In every
                // branch the polling thread also reports results from SCANS_STATUS.
                if (strMode != null && strMode.contentEquals("ums")) {
                    UMSCaptureActivity.setScanCallback(mScanCallback);
                    Intent intent = new Intent(context, UMSCaptureActivity.class);
                    intent.putExtra("param", bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CaptureActivity.class);
                    intent.putExtra("param", bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                int alogType = VsScanTools.getAlogTypeFromLicense(context);
                com.melmerio.utils.Log.writeLog("alogType = "+alogType);
                // With alogType 1, the barcode type from BDL_SCAN_CODE_MODE is activated on a
                // ScannerInitParams built from the application context. Other alogType values skip
                // this step.
                if(alogType == 1){
                    ScannerInitParams initParams = new ScannerInitParams(context.getApplicationContext());
                    int CodeMode =bundle.getInt(BDL_SCAN_CODE_MODE,BDL_SCAN_CODE_ALL);
                    initParams.activeBarcode(CodeMode);
                }
                String strMode = bundle.getString(BDL_SCAN_MODE);

                // Stored in the Bundle so the launched activity receives the licence result
                // through the "param" extra.
                bundle.putInt("alogType", alogType);
                if (strMode != null && strMode.contentEquals("ums")) {

                    UMScannerActivity.setScanCallback(mScanCallback);
                    Intent intent = new Intent(context, UMScannerActivity.class);
                    intent.putExtra("param", bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if(strMode != null && strMode.contentEquals("custom")){
                    RussiaScannerActivity.setScanCallback(mScanCallback);
                    Intent intent = new Intent(context, RussiaScannerActivity.class);
                    intent.putExtra("param", bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.e("pendingIntent", "pendingIntent send");
                    // Launched through a PendingIntent that is sent immediately. On
                    // CanceledException no activity appears, but the polling thread still starts
                    // and runs until timeout or close.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Intent intent = new Intent(context, ScannerActivity.class);
                    intent.putExtra("param", bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String message = null;
                    // Starts the timeout clock. It is restarted after each success in multi-time
                    // mode, so the timeout counts from the most recent scan.
                    int nTimerStart = SystemApi.TimerSet_Api();
                    while (mOpenFlag && session == mScanSession) {
                        // Only one outcome is handled per pass. A failure status fires
                        // onScanFailed once and leaves the loop.
                        if (SCANS_STATUS == SCANS_CANCEL
                                || SCANS_STATUS == SCANS_ERROR
                                || SCANS_STATUS == SCANS_TIMEROUT) {
                            if (SCANS_STATUS == SCANS_CANCEL)
                                message = "user cancle";
                            else if (SCANS_STATUS == SCANS_ERROR)
                                message = "scan error";
                            else if (SCANS_STATUS == SCANS_TIMEROUT)
                                message = "scan time outs";
                            Log.e(TAG, message);
                            if (ScanApi.mScanCallback != null) {
                                try {
                                    ScanApi.mScanCallback.onScanFailed(SCANS_STATUS, message);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        } else if(SCANS_STATUS == SCANS_DONE){
                            if (ScanApi.mScanCallback != null) {
                                try {
                                    ScanApi.mScanCallback.onScanSuccessed(SCANS_DATA);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            // In multi-time mode the status is reset to NORMAL so the next scan
                            // can report DONE again. Otherwise the first success ends the loop.
                            if(mMultiTime) {
                                nTimerStart = SystemApi.TimerSet_Api();
                                SCANS_STATUS = SCANS_NORMAL;
                            }else{
                                break;}
                        }
                        SystemApi.Delay_Api(20);
                        // 超时为0或负数时不限时
                        if ((mTimeOutS > 0)
                                && (SystemApi.TimerCheck_Api(nTimerStart, mTimeOutS * 1000) != 0)) {
                            SCANS_STATUS = SCANS_TIMEROUT;
                            if (ScanApi.mScanCallback != null) {
                                try {
                                    ScanApi.mScanCallback.onScanFailed(SCANS_TIMEROUT, "scan time outs");
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (scannerActivity != null)
                                scannerActivity.finish();
                            break;
                        }
                    }
                    // Only the thread that owns the current session clears the flag, so a stale
                    // thread cannot end a newer scan.
                    if (session == mScanSession)
                        mOpenFlag = false;
                }
            }).start();

        }
        return 0;
    }

    /**
     * 结束扫码
     * @return 返回0
     */
    public static int ScanClose_Api() {
        // Clearing the flag makes a running polling loop exit on its next check without any
        // callback.
        mOpenFlag = false;
        String strModel = SystemApi.getROMVersion();
        if (strModel.contains("upt")) {

        }
        else if (SystemApi.getFirmwareVersion().contains("UPT")) {

        }
        // The isDestroyed check avoids finishing an activity that has already been torn down. The
        // reference is cleared in either case.
        if (scannerActivity != null && !scannerActivity.isDestroyed())
            scannerActivity.finish();
        scannerActivity = null;
        return 0;
    }

    /**
     * A null param is treated as empty, so defaults give tools "auto", timeouts "60", multi-time
     * false and interval 0. As a side effect the static mMultiTime and mTimerInterval are
     * overwritten on every call.
     */
    static Bundle getScanParam(Bundle param) {
        if (param == null) {
            param = new Bundle();
        }
        Bundle copy = new Bundle(param);
        copy.putString(BDL_SCAN_TOOLS, param.getString(BDL_SCAN_TOOLS, "auto"));
        copy.putString(BDL_SCAN_TIMEOUTS, param.getString(BDL_SCAN_TIMEOUTS, "60"));
        mMultiTime = param.getBoolean(BDL_SCAN_MULTTIME, false);
        copy.putBoolean(BDL_SCAN_MULTTIME, mMultiTime);
        mTimerInterval = param.getInt(BDL_SCAN_TIME_INTERVAL, 0);
        copy.putInt(BDL_SCAN_TIME_INTERVAL, mTimerInterval);
        return copy;
    }

    /**
     * 获取扫码数据
     * @param databuf 扫码获取到的数据
     * @param codingStyle 编码方式
     * @param alogType 算法类型
     * @return 返回解码后的字符串
     */
    public static String ScanDecodeData_Api(byte[] databuf, int codingStyle, int alogType) {
        // Uses the context saved by the last ScanOpen_Api; if no open has happened yet, null is
        // passed.
        return VsScanTools.getBarcodeData(mcontext, databuf, codingStyle, alogType);
    }
}
