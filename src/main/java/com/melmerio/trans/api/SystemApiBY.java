/*
 * Forwards SystemApi calls to the device layer. Device data, storage and secure-element calls go
 * straight to DevInfo or Basic objects, which PosManager.create() builds fresh on each call.
 * System control calls go through call() against the SystemApp proxy, which turns a remote or
 * not-yet-connected failure into a default chosen per method. SetContext keeps the Context in
 * mContext, binds the service, sets up the PED and printer, and starts a base watch. The mBase
 * receiver turns each watch reply into mIsHandleOnBase and, when enabled, a BASE_BOARD_ACTION
 * broadcast, and SystemExit_Api undoes the watch, receiver and binding.
 */
package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import cn.com.lornelix.AidlAppUsageStats;
import cn.com.lornelix.AidlTrafficStats;
import cn.com.lornelix.Buzzer;
import cn.com.lornelix.DevInfo;
import cn.com.lornelix.PosManager;
import cn.com.lornelix.SystemApp;

import com.melmerio.base.interfaces.ISystemOper;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.TCpoint;
import com.melmerio.trans.api.struct.TimeUser;
import com.melmerio.utils.Log;
import com.melmerio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A90Z side of SystemApi, over the device layer: DevInfo and Basic for device data, and the system
 * app service (SystemApp) for system control. SetContext must run first: it keeps the context and
 * binds the system app service, whose calls give the failure value below until it has connected.
 */
class SystemApiBY {
    /**
     * Shared by every broadcast step and by devInfo(); it is null until SetContext runs. The
     * broadcast and receiver steps test it for null, so they do nothing before then.
     */
    static Context mContext;
    /** Set through SystemApi.setIsVosUpdating, by the VOS update-status broadcast. */
    static boolean isVosUpdating = false;
    /**
     * Created in SetContext and read by call() each time, so a proxy replaced by a later
     * SetContext is used from then on. SystemExit_Api tests it for null before unbinding.
     */
    private static SystemApp systemApp;
    /**
     * Maps each caller listener to the binder stub registered for it, so unregistering hands the
     * system app the same stub object. All access is synchronized on the map itself. Registering
     * one listener twice replaces the stored stub, and only the newest stub can then be
     * unregistered.
     */
    private static final Map<SystemApi.AidlTouchListener, cn.com.lornelix.AidlTouchListener.Stub> touchListeners = new HashMap<>();

    /**
     * Lets each system app method be written as a lambda that may throw RemoteException, so call()
     * handles failure in one place. Methods returning void use a block lambda that returns null.
     */
    private interface SystemAppCall<T> {
        T run(SystemApp app) throws RemoteException;
    }

    /**
     * Runs one system app call. Before the service has connected the proxy is null and the call
     * throws NullPointerException; that and a RemoteException give def.
     */
    private static <T> T call(SystemAppCall<T> c, T def) {
        try {
            return c.run(systemApp);
        } catch (RemoteException | NullPointerException e) {
            // The exception is logged and not rethrown. Callers only see def and cannot tell a
            // remote failure from a service that has not connected yet.
            Log.writeLog(e);
            return def;
        }
    }

    /**
     * Nothing is cached, so each getter that uses this reaches the device layer again with the
     * current mContext.
     */
    private static DevInfo devInfo() {
        return PosManager.create().devInfo(mContext);
    }

    public static void SetContext(Context context) {
        // Same order as SystemApiSB: the context first, then the PED and printer, then the base
        // watch. The system app binds asynchronously, so this thread does not wait for it.
        mContext = context;
        systemApp = PosManager.create().systemApp();
        systemApp.bindSystemAppService(context, new SystemApp.SystemAppConnect() {
            @Override
            public void onServiceConnected(boolean connected) {
                // Only logs the outcome. Nothing waits on this callback, and a false value is not
                // retried.
                Log.WriteApiLog.i("SystemApi", "system app connected=" + connected);
            }
        });
        PedApi.PEDSetContent_Api(context);
        PrinterApi.setContext(context);
        // The receiver is registered before the start request below is broadcast, so the first
        // reply of the watch has a listener.
        initHandleBoard();
        // 开启底座插拔监听
        Intent intent = new Intent("cn.tormerix.base.facilities.request");
        // The watch answers on the reply action that initHandleBoard listens to, with the state in
        // the usb0_state extra.
        intent.putExtra("operate", "start_watch_usb0");
        if (mContext != null) mContext.sendBroadcast(intent);
    }

    /**
     * id is filled in place, and the int is the device layer's result code, passed on unchanged.
     */
    public static int getSmartPosID(byte[] id) {
        return PosManager.create().basic().readSmartposIDCode(id);
    }

    public static int setSmartPosID(byte[] id) {
        return PosManager.create().basic().writeSmartposIDCode(id);
    }

    /**
     * 0 = set, 1 = rejected or failed. DevInfo.updateSystemTime checks the fields (exactly 14
     * digits, a real calendar date, years 2000-2037) and throws for anything else.
     */
    public static int SetTime_Api(DateUser sDate, TimeUser sTime) {
        // Builds the date from year, month and day filled with '0' to widths 4, 2 and 2, and the
        // time from hour, minute and second at width 2 each. Together they make the 14 digits the
        // device layer checks.
        String date = StringUtils.FillStr(sDate.getYear(), '0', 4)
                + StringUtils.FillStr(sDate.getMon(), '0', 2)
                + StringUtils.FillStr(sDate.getDay(), '0', 2);
        String time = StringUtils.FillStr(sTime.getHour(), '0', 2)
                + StringUtils.FillStr(sTime.getMin(), '0', 2)
                + StringUtils.FillStr(sTime.getSec(), '0', 2);
        try {
            // A false return and a thrown rejection both end as 1, so callers cannot tell them
            // apart.
            return devInfo().updateSystemTime(date, time) ? 0 : 1;
        } catch (Exception e) {
            Log.writeLog(e);
        }
        return 1;
    }

    /** One beep of timer x 10 ms. */
    public static void Beep_Api(int timer) {
        // The buzzer is left open and sounding, and stopBeep_api is what stops and closes it.
        Buzzer buzzer = PosManager.create().buzzer();
        buzzer.open();
        // timer is in units of 10 ms, e.g. timer 5 gives a 50 ms beep.
        buzzer.startBeep(timer * 10, 0);
    }

    public static void stopBeep_api() {
        // Creates its own buzzer object rather than reusing one from Beep_Api, then stops and
        // closes it.
        Buzzer buzzer = PosManager.create().buzzer();
        buzzer.stopBeep();
        buzzer.close();
    }

    /** count beeps of timer x 10 ms each, with pauses as long; returns when they are done. */
    public static void Beef_Api(int count, int timer) {
        Buzzer buzzer = PosManager.create().buzzer();
        buzzer.open();
        // The on and off periods are both timer x 10 ms, so one beep cycle lasts timer x 20 ms.
        buzzer.startBeep(timer * 10, timer * 10);
        // Sleeps for count full cycles on the calling thread, e.g. count 3 and timer 10 give 3 x
        // 10 x 20 = 600 ms. The caller is blocked for that whole time.
        SystemClock.sleep(count * timer * 20L);
        // Stops and closes the beeping through stopBeep_api.
        stopBeep_api();
    }

    public static String ReadPosSn() {
        return devInfo().getSN();
    }

    /** No device counterpart. */
    public static TCpoint GetTouchPoint(Context context) {
        return null;
    }

    public static void ClearTouchPoint(Context context) {
    }

    /** SystemApi.MODULE_* numbers are DevInfo.MODULE_* plus one. */
    public static int CheckModuleStatue_Api(int nModule) {
        // e.g. SystemApi module 1 is checked as DevInfo module 0.
        return devInfo().checkModuleStatus(nModule - 1);
    }

    public static String getRootCertName_Api() {
        return devInfo().getCertName();
    }

    public static String getRootCertVersion_Api() {
        return devInfo().getCertVersion();
    }

    public static Intent getSysHWMaintainIntent() {
        return devInfo().getHWMaintainIntent();
    }

    public static Intent getSysgHWDetectionIntent() {
        return devInfo().getHWDetectionIntent();
    }

    public static String getSysOTAVerison_Api() {
        return devInfo().getOTAVersion();
    }

    public static String getImei(Context context) {
        // context is not used, because the IMEI comes from the system app. The result is null
        // while the service is unreachable.
        return call(s -> s.getImei(), null);
    }

    /** null when a value cannot be read (for example without the phone-state permission). */
    public static Bundle getSystemInform_Api(Context context) {
        try {
            // Uses the passed context rather than mContext, and any DevInfo exception makes the
            // whole result null.
            DevInfo d = PosManager.create().devInfo(context);
            Bundle bundle = new Bundle();
            bundle.putString(SystemApi.SYS_SN, d.getSN());
            bundle.putString(SystemApi.SYS_IMSI, d.getIMSI());
            bundle.putString(SystemApi.SYS_ICCID, d.getICCID());
            bundle.putString(SystemApi.SYS_MODEL, d.getModel());
            bundle.putString(SystemApi.SYS_MANUFACTURER, d.getManufacture());
            bundle.putString(SystemApi.SYS_HARDWARE, d.getHardwareVersion());
            bundle.putString(SystemApi.SYS_FIRMWARE, d.getFirmwareVersion());
            bundle.putString(SystemApi.SYS_OTAVERSION, d.getOTAVersion());
            bundle.putString(SystemApi.SYS_VOS, d.getVOSVersion());
            bundle.putString(SystemApi.SYS_BANKNAME, d.getBankInfo());
            bundle.putString(SystemApi.SYS_ANDROID_OSVERSION, d.getAndroidOSVersion());
            bundle.putString(SystemApi.SYS_ANDROID_KERNELVERSION, d.getAndroidKernelVersion());
            // The IMEI goes through call(), so an unconnected service leaves a null value in the
            // bundle instead of throwing.
            bundle.putString(SystemApi.SYS_IMEI, getImei(context));
            return bundle;
        } catch (Exception e) {
            Log.writeLog(e);
        }
        return null;
    }

    public static Bundle getLifeInform_Api(Context context) {
        // Unlike getSystemInform_Api, nothing here is caught, so a device layer exception reaches
        // the caller.
        DevInfo d = PosManager.create().devInfo(context);
        Bundle bundle = new Bundle();
        bundle.putInt(SystemApi.PRINT_TOTAL, d.getPrinterTotalLength());
        bundle.putInt(SystemApi.IC_TOTAL, d.getSmartCardTotalNum());
        bundle.putInt(SystemApi.BATTERY_STATE, d.getBatteryHealth());
        return bundle;
    }

    /**
     * true for each module the device checks (DevInfo.checkModuleStatus other than -1). Keys with
     * no DevInfo module (gm, led, bth, cdma, modem, location) are left out, which reads as false.
     */
    public static Bundle getModuleSupport_Api(Context context) {
        DevInfo d = PosManager.create().devInfo(context);
        String[] keys = {SystemApi.HARD_PRINTER, SystemApi.HARD_IC, SystemApi.HARD_MAG,
                SystemApi.HARD_PICC, SystemApi.HARD_BEEP, SystemApi.HARD_WIFI,
                SystemApi.HARD_GPRS, SystemApi.HARD_WCDMA, SystemApi.HARD_LAN};
        // Parallel to keys by index. HARD_GPRS and HARD_WCDMA both map to MODULE_3G, so they
        // always read the same.
        int[] modules = {DevInfo.MODULE_PRINTER, DevInfo.MODULE_ICCARD, DevInfo.MODULE_MSCR,
                DevInfo.MODULE_RFCARD, DevInfo.MODULE_BUZZER, DevInfo.MODULE_WIFI,
                DevInfo.MODULE_3G, DevInfo.MODULE_3G, DevInfo.MODULE_ETHERNET};
        Bundle bundle = new Bundle();
        for (int i = 0; i < keys.length; i++) {
            // Any status other than MODULE_NOT_SUPPORT stores true, e.g. a printer reported as not
            // supported stores false under HARD_PRINTER.
            bundle.putBoolean(keys[i], d.checkModuleStatus(modules[i]) != DevInfo.MODULE_NOT_SUPPORT);
        }
        return bundle;
    }

    /** Returns the system app's result, which callBack also receives. */
    public static int updateSystem_Api(Context context, String filePath, ISystemOper callBack) {
        // The result is 1 when the system app cannot be reached.
        int result = call(s -> s.updateAndroid(filePath), 1);
        // callBack runs on the calling thread before the result is returned, and it runs after the
        // update request has already gone out.
        callBack.updateAndroidResult(filePath, result);
        return result;
    }

    public static String getHardwareVersion() {
        return devInfo().getHardwareVersion();
    }

    public static String getAndroidKernelVersion() {
        return devInfo().getAndroidKernelVersion();
    }

    /** Never null: callers test the result with contains. */
    public static String getROMVersion() {
        String version = devInfo().getROMVerion();
        return version == null ? "" : version;
    }

    /** Never null: callers test the result with contains. */
    public static String getFirmwareVersion() {
        String version = devInfo().getFirmwareVersion();
        return version == null ? "" : version;
    }

    public static String getCSN() {
        return devInfo().getCSN();
    }

    /*===================================================================================
    @Description: 禁止/使能 Home 键、状态栏和最近任务键
    @param param  HOMEKEY / STATUSBARKEY / FUNCTIONKEY：true--使能  false--禁止
    @return true when the system app took all three (each call gives 1)
    ===================================================================================*/
    public static boolean setSystemFunction(Bundle param) {
        // Bundle.getBoolean returns false for a missing key, so an empty Bundle disables all three.
        final boolean isHomeok = param.getBoolean("HOMEKEY");
        final boolean isStateBarok = param.getBoolean("STATUSBARKEY");
        final boolean isFunckeyok = param.getBoolean("FUNCTIONKEY");
        // Each flag is inverted because the system app takes a disable flag, e.g. HOMEKEY true
        // sends disableHome(false). All three calls run even when one fails, and -1 marks an
        // unreachable service.
        int home = call(s -> s.disableHome(!isHomeok), -1);
        int statusBar = call(s -> s.disableStatusbar(!isStateBarok), -1);
        int menu = call(s -> s.disableMenu(!isFunckeyok), -1);
        // Any result other than 1 makes the whole call false, but the calls that did succeed stay
        // applied.
        return home == 1 && statusBar == 1 && menu == 1;
    }

    /*===================================================================================
    @Description: 检测底座接口
    @return 0：表示已插入到底座，1：表示未插入到底座
    ===================================================================================*/
    private static int mIsHandleOnBase = 1;

    /** Stays 1 (off the base) until the first reply of the base watch arrives. */
    public static int IsHandleOnBase_Api() {
        return mIsHandleOnBase;
    }

    /**
     * Set by SetBaseBroadcast_Api, it decides whether base changes are rebroadcast to the app.
     */
    private static boolean mIsBroad = false;
    /**
     * Becomes true on the first reply of the base watch, so no broadcast goes out with the
     * initial, unconfirmed state.
     */
    private static boolean hasBroad = false;

    private static void sendBaseBroad() {
        // Sends only after SetBaseBroadcast_Api(true) and after at least one reply.
        if (!mIsBroad || !hasBroad) return;
        String state = "disconnect";    //"disconnect" 或 "connect"
        // In mIsHandleOnBase, 0 means on the base and maps to connect, and 1 keeps disconnect.
        if (mIsHandleOnBase == 0) state = "connect";
        Intent intent = new Intent(SystemApi.BASE_BOARD_ACTION);
        intent.putExtra("state", state);
        if (mContext != null) mContext.sendBroadcast(intent);
    }

    /**
     * One receiver instance for the process: initHandleBoard registers it and SystemExit_Api
     * unregisters it.
     */
    private static BroadcastReceiver mBase = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set on any reply, even one without usb0_state, which enables later broadcasts.
            hasBroad = true;
            String usb0_state = intent.getStringExtra("usb0_state");
            // A reply without usb0_state counts as removal from the base.
            if ("add".equals(usb0_state)) {
                mIsHandleOnBase = 0;
                // Rs232ApiBY is told about the base port before the broadcast below goes out, so
                // receivers of that broadcast see the port already switched.
                Rs232ApiBY.BasePortConnect();
            } else {
                mIsHandleOnBase = 1;
                Rs232ApiBY.BasePortDisConnect();
            }
            sendBaseBroad();
        }
    };

    static void initHandleBoard() {
        // Registered without a handler, so onReceive runs on the main thread of the Context.
        if (mContext != null) mContext.registerReceiver(mBase, new IntentFilter("cn.tormerix.base.facilities.reply"));
    }

    public static void SetBaseBroadcast_Api(boolean hasBroadcast) {
        // Disabling only stops later sends, and hasBroad stays as it was.
        mIsBroad = hasBroadcast;
        // If a reply has already arrived, enabling sends the current state right away.
        sendBaseBroad();
    }

    /** Ends what SetContext started, so it must have run. */
    public static void SystemExit_Api() {
        // 停止检测底座插拔
        Intent intent = new Intent("cn.tormerix.base.facilities.request");
        // The stop request goes out before the receiver is removed.
        intent.putExtra("operate", "stop_watch_usb0");
        if (mContext != null) mContext.sendBroadcast(intent);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, e.g. on a second SystemExit_Api or one without SetContext. That is
            // logged and ignored.
            if (mContext != null) mContext.unregisterReceiver(mBase);
        } catch (IllegalArgumentException e) {
            Log.writeLog(e);
        }
        if (systemApp != null) systemApp.unBindSystemAppService();
    }

    /** The callback gets the system app's result code and its result message. */
    public static void silentInstallApk_Api(String filePath, String packName, SystemApi.IAppInstallResult appInstallResult) {
        // The middle argument goes as null, and -1 marks an unreachable service.
        int code = call(s -> s.installApp(filePath, null, packName), -1);
        // The message is read by a separate call after the install. An unreachable service gives
        // an empty string.
        appInstallResult.onInstallFinished(packName, code, call(s -> s.getResultMessage(), ""));
    }

    public static void silentUnInstallApk_Api(String packName) {
        // The result code is dropped; the overload with a callback reports it.
        call(s -> s.unInstallApp(packName, null), -1);
    }

    public static void silentUnInstallApk_Api(String packName, SystemApi.IAppUnInstallResult appUnInstallResult) {
        int code = call(s -> s.unInstallApp(packName, null), -1);
        appUnInstallResult.onUnInstallFinished(packName, code, call(s -> s.getResultMessage(), ""));
    }

    public static void SystemReboot_Api() {
        // The result code is dropped, so a failed reboot request is only logged.
        call(s -> s.reboot(), -1);
    }

    public static void SystemPowerOff_Api() {
        // shutDown returns nothing, so the lambda returns null to fit SystemAppCall.
        call(s -> { s.shutDown(); return null; }, null);
    }

    public static int readNvRamFile_Api(int offset, byte[] buffer, int len) {
        // Basic calls run directly without call() or a try block, so device layer exceptions reach
        // the caller.
        return PosManager.create().basic().readNvRamFile(offset, buffer, len);
    }

    public static int writeNvRamFile_Api(int offset, byte[] buffer, int len) {
        return PosManager.create().basic().writeNvRamFile(offset, buffer, len);
    }

    public static int writeFileToSE_Api(String fileName, byte[] data, int len, int fileSize) {
        return PosManager.create().basic().writeFileToSE(fileName, data, len, fileSize);
    }

    public static int readFileFromSE_Api(String fileName, byte[] data, int dataOffset, int dataLen) {
        return PosManager.create().basic().readFileFromSE(fileName, data, dataLen, dataOffset);
    }

    public static int deleteFileInSe_Api(String fileName) {
        return PosManager.create().basic().deleteFileInSe(fileName);
    }

    /**
     * The device layer fills fileNames, and the int is its result code.
     */
    public static int getFileListInSe_Api(ArrayList<String> fileNames) {
        return PosManager.create().basic().getFileListInSe(fileNames);
    }

    public static int readFlashData_Api(int otp, byte[] data) {
        return PosManager.create().basic().readFlashData(otp, data);
    }

    public static int writeFlashData_Api(int otp, byte[] data) {
        return PosManager.create().basic().writeFlashData(otp, data);
    }

    public static int deleteFlashData_Api(int offset, int len) {
        return PosManager.create().basic().deleteFlashData(offset, len);
    }

    /** A factory reset restarts the device whatever bReboot says. */
    public static void RestoreFactory_Api(boolean bReboot) {
        call(s -> { s.resetFactory(); return null; }, null);
    }

    public static int setSettingsPWD_Api(String pwd) {
        // The defaults in these calls (0, empty string, false or null) are what callers get when
        // the system app is unreachable or throws.
        return call(s -> s.setSettingsPassword(pwd), 0);
    }

    public static String getSettingsPWD_Api() {
        return call(s -> s.getSettingsPassword(), "");
    }

    public static boolean isdeviceEnabled_Api() {
        return call(s -> s.isDeviceEnabled(), false);
    }

    public static boolean setLauncherApp_Api(String packageName, String activityName) {
        return call(s -> s.setLauncherApp(packageName, activityName), false);
    }

    public static boolean isForeground_Api(String packageName) {
        return call(s -> s.isForeground(packageName), false);
    }

    public static boolean switchAppEnable_Api(String packageName, boolean enabled) {
        return call(s -> s.switchAppEnable(packageName, enabled), false);
    }

    public static boolean isDebug_Api() {
        return call(s -> s.isDebug(), false);
    }

    public static List<String> getUndeletableAppList_Api() {
        return call(s -> s.getUndeletableAppList(), null);
    }

    public static boolean switchGPS_Api(boolean enabled) {
        return call(s -> s.switchGPS(enabled), false);
    }

    /** true once the system app has taken the request. */
    public static boolean setDataEnabled_Api(boolean enabled) {
        return call(s -> { s.setDataEnabled(enabled); return true; }, false);
    }

    public static boolean getDebuggableStatus_Api() {
        // Makes the same remote call as isDebug_Api.
        return call(s -> s.isDebug(), false);
    }

    /** The two dates go to the system app in the order given. */
    public static AidlTrafficStats getTrafficStats_Api(String startTime, String endTime) {
        return call(s -> s.getTrafficStats(startTime, endTime), null);
    }

    public static List<AidlAppUsageStats> getAppUsageStats_Api(String startTime, String endTime) {
        return call(s -> s.getAppUsageStats(startTime, endTime), null);
    }

    /** The listener is wrapped in a binder callback, kept so that unregistering finds it again. */
    public static boolean registerTouchListener_Api(final SystemApi.AidlTouchListener listener) {
        // The stub forwards binder callbacks to listener, and these can arrive on a binder thread
        // rather than the main thread.
        cn.com.lornelix.AidlTouchListener.Stub stub = new cn.com.lornelix.AidlTouchListener.Stub() {
            @Override
            public void onTouch(int value) {
                listener.onTouch(value);
            }

            @Override
            public void onError(int errCode) {
                listener.onError(errCode);
            }
        };
        // The stub is stored only when registration succeeds, so a failed register leaves nothing
        // to unregister.
        boolean result = call(s -> s.registerTouchListener(stub), false);
        if (result) {
            synchronized (touchListeners) {
                touchListeners.put(listener, stub);
            }
        }
        return result;
    }

    public static boolean unregisterTouchListener_Api(SystemApi.AidlTouchListener listener) {
        cn.com.lornelix.AidlTouchListener.Stub stub;
        synchronized (touchListeners) {
            // Removed before the remote call, so a failed unregister still forgets the listener,
            // and a retry then returns false.
            stub = touchListeners.remove(listener);
        }
        if (stub == null) {
            return false;
        }
        return call(s -> s.unregisterTouchListener(stub), false);
    }

    public static boolean switchChargeOnRS232_Api(boolean enabled) {
        return call(s -> s.switchChargeOnRS232(enabled), false);
    }

    public static int getAntennaState() {
        return call(s -> s.getAntennaState(), 0);
    }

    public static boolean getAutoTimeState_Api() {
        return call(s -> s.getAutoTimeState(), false);
    }

    public static boolean setAutoTime_Api(boolean enabled) {
        return call(s -> s.setAutoTime(enabled), false);
    }

    public static boolean getAutoTimeZoneState_Api() {
        return call(s -> s.getAutoTimeZoneState(), false);
    }

    public static boolean setAutoTimeZone_Api(boolean enabled) {
        return call(s -> s.setAutoTimeZone(enabled), false);
    }

    public static String getTimeZone_Api() {
        return call(s -> s.getTimeZone(), "");
    }

    public static boolean setTimeZone_Api(String timezone) {
        return call(s -> s.setTimeZone(timezone), false);
    }

    public static String getNtpServer_Api() {
        return call(s -> s.getNtpServer(), "");
    }

    public static boolean setNtpServer_Api(String ipaddress) {
        return call(s -> s.setNtpServer(ipaddress), false);
    }

    public static boolean catchMainLog_Api(String path) {
        return call(s -> s.catchMainLog(path), false);
    }

    public static boolean stopCatch_Api() {
        return call(s -> s.stopCatch(), false);
    }

    public static boolean setTrustedBluetoothMAC_Api(String mac) {
        return call(s -> s.setTrustedBluetoothMAC(mac), false);
    }

    public static int setAdminPassword_Api(String password) {
        return call(s -> s.setAdminPassword(password), 0);
    }

    public static String getAdminPassword_Api() {
        return call(s -> s.getAdminPassword(), "");
    }

    public static int setSgnCheckEnable_Api(boolean enable, String pwd) {
        return call(s -> s.setSgnCheckEnable(enable, pwd), 0);
    }

    public static boolean writeRsaKey_Api(byte[] rsakey) {
        return call(s -> s.writeRsaKey(rsakey), false);
    }

    /** Copies the stored key into rsakey (as much as fits) and returns the bytes copied; 0 = none. */
    public static int readRsaKey_Api(byte[] rsakey) {
        byte[] key = call(s -> s.readRsaKey(), null);
        if (key == null) {
            return 0;
        }
        // e.g. a 256-byte key read into a 128-byte rsakey copies 128 bytes and returns 128.
        int len = Math.min(key.length, rsakey.length);
        System.arraycopy(key, 0, rsakey, 0, len);
        return len;
    }

    public static boolean deleteRsakey_Api() {
        return call(s -> s.deleteRsaKey(), false);
    }

    /** The device layer has no recovery update: -1 (failed), so the caller tries again later. */
    public static int updateRecovery(Context context) {
        return -1;
    }

    public static int getLastShutdownCause() {
        return call(s -> s.getLastShutdownCause(), 0);
    }

    public static boolean SetBluetoothEnable(boolean enabled) {
        return call(s -> s.setBluetoothEnable(enabled), false);
    }

    public static boolean SetWifiAddNetworkEnable(boolean enabled) {
        return call(s -> s.setWifiAddNetworkEnable(enabled), false);
    }

    public static boolean SetAdbEnable(boolean enable) {
        return call(s -> s.setAdbEnable(enable), false);
    }

    public static boolean SetOtgEnable(boolean enabled) {
        return call(s -> s.setOtgEnable(enabled), false);
    }

    public static boolean setScreenOffTimeout(int millis) {
        // millis goes to the system app as given, with no range check here.
        return call(s -> s.setScreenOffTimeout(millis), false);
    }

    public static boolean switchDefaultDataSIM() {
        return call(s -> s.switchDefaultDataSIM(), false);
    }

    public static String getDefaultDataSIM() {
        return call(s -> s.getDefaultDataSIM(), "");
    }

    public static boolean setResumeRechargeValue(String value) {
        return call(s -> s.setResumeRechargeValue(value), false);
    }

    public static String getResumeRechargeValue() {
        return call(s -> s.getResumeRechargeValue(), "");
    }

    public static List<String> getKeepAliveList() {
        // null here means the list could not be read, not that it is empty.
        return call(s -> s.getKeepAliveList(), null);
    }

    public static boolean addToKeepAliveList(String packagename) {
        return call(s -> s.addToKeepAliveList(packagename), false);
    }

    public static boolean deleteFromKeepAliveList(String packagename) {
        return call(s -> s.deleteFromKeepAliveList(packagename), false);
    }

    /**
     * The device layer has no VOS download, so no update starts: -1 (0 would mean started, and the
     * VOS update-status broadcast would then report the end).
     */
    public static int updateVos_Api(String vosPath, boolean isFactory) {
        return -1;
    }

    public static byte[] readRuCert_Api(String filepath) {
        // Returns the device layer's bytes unchanged, with no exception handling.
        return PosManager.create().basic().readRuCert(filepath);
    }

    public static void RemoteLock_Api() {
        call(s -> { s.lockDevice(); return null; }, null);
    }

    public static void RemoteUnLock_Api() {
        call(s -> { s.unlockDevice(); return null; }, null);
    }

    public static String getBluetoothMac_Api() {
        return call(s -> s.getBluetoothMac(), null);
    }

    public static String getWifiMac_Api() {
        return call(s -> s.getWifiMac(), null);
    }

    public static String getScreenShot_Api() {
        return call(s -> s.getScreenShot(), null);
    }

    public static int getSEStatus_Api() {
        // Passes on the device layer's status code as it is.
        return PosManager.create().basic().getSEStatus();
    }

    public static boolean setLockScreenMode(int mode, String passWord, String hintPassWord) {
        return call(s -> s.setLockScreenMode(mode, passWord, hintPassWord), false);
    }

    public static boolean setAdbEnable(boolean enable) {
        return call(s -> s.setAdbEnable(enable), false);
    }

    public static boolean setTethering(boolean enable, String ssid, String pwd) {
        return call(s -> s.setTethering(enable, ssid, pwd), false);
    }

    public static boolean setSubscriptionEnabled(int slot, boolean enabled) {
        return call(s -> s.setSubscriptionEnabled(slot, enabled), false);
    }

    public static boolean isSubscriptionEnabled(int slot) {
        return call(s -> s.isSubscriptionEnabled(slot), false);
    }

    public static boolean isSlotEmpty(int slot) {
        return call(s -> s.isSlotEmpty(slot), false);
    }

    /** No device counterpart: a standard customer screen. */
    public static boolean isCustomerScreen() {
        return false;
    }

    public static boolean setMantraUartFpPower(boolean on) {
        return call(s -> s.setMantraUartFpPower(on), false);
    }

    public static void setDefaultDataSubId(int subId) {
        // No result reaches the caller, and failures are only logged.
        call(s -> { s.setDefaultDataSubId(subId); return null; }, null);
    }

    public static void RecoverSystem() {
        call(s -> { s.RecoverSystem(); return null; }, null);
    }

    public static void disableSDCard(boolean disEnable) {
        // disEnable goes to the system app as given, and failures are only logged.
        call(s -> { s.disableSDCard(disEnable); return null; }, null);
    }

    /** Print quality for PrinterApiBY; the system app clamps it to 0..15. */
    public static boolean setprintuality(int quality) {
        return call(s -> s.setPrintQuality(quality), false);
    }
}
