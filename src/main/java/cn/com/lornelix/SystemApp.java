/*
 * Gives an app a client-side wrapper over a system service in another package, reached through an
 * AIDL binder. bindSystemAppService starts an asynchronous bind, stores the proxy when the
 * connection arrives and reports the outcome through SystemAppConnect. The other methods then
 * forward calls to that proxy. Every call depends on the single proxy field, so binding must
 * complete before anything else is used. Guarded methods return negative int codes or null when
 * the proxy is missing or the remote call throws, while thin pass-through methods let
 * RemoteException escape and assume a proxy exists. A few methods do local work first: date
 * parsing for usage queries, range clamping for print quality, and SDK-level and size checks for
 * the RSA key calls.
 */
package cn.com.lornelix;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.lornelix.config.MyIpConfiguration;
import cn.com.systemserverapp.ISystemAppAidlInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds at most one service connection at a time, because a new bind releases the previous one
 * first. The class has no locking, so its fields are read and written on whichever threads call it
 * and on the main thread that delivers connection callbacks.
 */
public class SystemApp {
    private static final String TAG = "SystemApp";
    /**
     * Assigned only inside onServiceConnected, and the connection is delivered asynchronously.
     * Right after bindSystemAppService returns, this can still be null, and the guarded methods
     * then report INTERFACE_NULL_CODE. unBindSystemAppService leaves it as it is.
     */
    private ISystemAppAidlInterface systemAppAidlInterface;
    /**
     * A non-null value means a bind is registered with mContext. unBindSystemAppService uses it as
     * the flag for whether unbindService may be called, and clears it so a second unbind does
     * nothing.
     */
    private ServiceConnection serviceConnection;
    private PosManager mPosManager = PosManager.create();
    /**
     * Fetched in bindSystemAppService before the bind starts. The disable* key and status-bar
     * methods test it for null after testing the proxy.
     */
    private ActivityManager activityManager;
    private static boolean INSTALL_THREAD = true;
    private Thread thread_getInstallInfo;
    private Thread thread_getUnInstallInfo;
    /**
     * Returned by the guarded methods when the binder call throws RemoteException, for example
     * after the service process has died.
     */
    private static final int REMOTE_EXCEPTION_CODE = -200;
    /**
     * Returned when no proxy is stored yet, meaning no bind was made or the connection has not
     * been delivered.
     */
    private static final int INTERFACE_NULL_CODE = -100;
    private static final int SUCCESS_CODE = 1;
    /**
     * Also returned by installApp and unInstallApp for a null or empty argument, so the code alone
     * does not tell that case apart from a missing ActivityManager.
     */
    private static final int ACTIVITY_MANAGER_CODE = -400;

    /**
     * Kept because unbindService must be called on the same Context that bound the connection;
     * unbinding through a different one fails with IllegalArgumentException.
     */
    private Context mContext;

    /**
     * Only code in this package or a subclass can construct an instance. Nothing is initialised
     * here, so every call before bindSystemAppService sees a null proxy.
     */
    protected SystemApp() {
    }

    /**
     * Receives true once the proxy is obtained, and false when asInterface yields null or when the
     * system reports a disconnect. A false can therefore arrive after an earlier true.
     */
    public interface SystemAppConnect {
        /**
         * 绑定服务返回结果
         *
         * @param connected
         */
        public void onServiceConnected(boolean connected);
    }

    /**
     * 绑定系统自带apk （安装、卸载、升级、重启、设置...时必须先绑定后，然后可使用方法）
     *
     * @param context
     * @param systemAppConnect
     */
    public void bindSystemAppService(Context context, final SystemAppConnect systemAppConnect) {
        // Releasing any earlier connection first keeps a single ServiceConnection registered, so
        // repeated binds do not pile up connections or receive callbacks from an older one.
        unBindSystemAppService();
        this.mContext = context;

        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);


        // The anonymous connection captures the listener passed to this call, so each bind reports
        // only to its own SystemAppConnect.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("SystemAppAidlInterface", "connect");
                // The generated asInterface returns the local object when the binder lives in the
                // same process and a proxy otherwise. It returns null only for a null binder,
                // which is the case the else branch reports.
                systemAppAidlInterface = ISystemAppAidlInterface.Stub.asInterface(service);
                if (systemAppAidlInterface != null) {  //绑定服务成功
                    systemAppConnect.onServiceConnected(true);
                } else { //绑定服务失败
                    systemAppConnect.onServiceConnected(false);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("SystemAppAidlInterface", "disConnect");
                // Only the listener is told. The stored proxy stays in place, so calls made now
                // can throw RemoteException (the guarded methods return -200) until the system
                // restarts the service and onServiceConnected runs again with a fresh binder.
                systemAppConnect.onServiceConnected(false);  //绑定服务失败
            }
        };
        Intent intent = new Intent();
        // Action and package together make the intent explicit. Current Android releases reject
        // implicit intents for bindService with IllegalArgumentException.
        intent.setAction("cn.com.systemserverapp.systemappservice");
        intent.setPackage("cn.com.systemserverapp");

        // bindService returns at once and the connection arrives later on the main thread. If the
        // target service cannot be resolved, neither callback fires, so callers must not block
        // waiting for one.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);  // 立即绑定服务 **notice:必须先绑定服务
        Log.d("SystemAppAidlInterface", "startBindService");
    }

    /**
     * 解绑功能，使用完后调用
     */
    public void unBindSystemAppService() {
        // Both checks keep an unbind without a prior bind, or a repeated unbind, from reaching
        // unbindService. That call would throw IllegalArgumentException for a connection that is
        // not registered.
        if (mContext != null && serviceConnection != null) {
            mContext.unbindService(serviceConnection);
            serviceConnection = null;
        }

    }


    public interface IAppInstallObserver {
        /**
         * call back interface,implement by who call it
         *
         * @param packageName the install app's package name
         * @param returnCode  result code
         * @param msg         install result message
         */
        void onInstallFinished(String packageName, int returnCode, String msg);
    }

    /**
     * install app
     *
     * @param path              the app apk file path
     * @param appInstallObserve IAppInstallObserve
     * @return if install process start  success return
     * else return some error code
     */
    public int installApp(String path, final IAppInstallObserver appInstallObserve, String apkName) {
        // A null or empty path yields -400 before any remote call. The same code means a missing
        // ActivityManager elsewhere in this class.
        if (path == null || path.equals("")) {
            return ACTIVITY_MANAGER_CODE;
        }
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        // The 0 is replaced by the service's own result when the call succeeds. The only other
        // results are the -400, -100 and -200 codes.
        int INSTALL_SUCCESS = 0;
        try {
            INSTALL_SUCCESS = systemAppAidlInterface.installApp(path, apkName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return INSTALL_SUCCESS;
    }

    /**
     * call back interface
     */
    public interface IAppDeleteObserver {
        /**
         * call back interface,implement by who call it
         *
         * @param packageName the install app's package name
         * @param returnCode  result code
         */
        void onDeleteFinished(String packageName, int returnCode, String msg);
    }

    /**
     * 卸载app
     *
     * @param packagename       应用的包名，如 cn.com.testapp
     * @param appDeleteObserver IAppDeleteObserver
     * @return 如果成功启动卸载进程 返回 1 如遇其他错误返回其他响应的错误码
     */
    public int unInstallApp(String packagename, IAppDeleteObserver appDeleteObserver) {
        // Same argument check as installApp: a null or empty package name gives -400 without
        // contacting the service.
        if (packagename == null || packagename.equals("")) {
            return ACTIVITY_MANAGER_CODE;
        }
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        // The value 1 is returned whenever the remote call completes without an exception. The
        // remote method's own outcome is not read, so 1 means only that the request reached the
        // service.
        int UNINSTALL_SUCCESS = 1;
        try {
            systemAppAidlInterface.unInstallApp(packagename);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return UNINSTALL_SUCCESS;
    }

    /**
     * 系统升级
     *
     * @param updatefilepath 更新文件路径
     * @return 返回服务端的升级结果, 如遇其他错误返回其他相应的错误码
     */
    public int updateAndroid(String updatefilepath) {
        // An empty or null path gives -1 here, not the -400 the install methods use for the same
        // kind of input.
        if (updatefilepath == null || updatefilepath.equals("")) {
            return -1;
        }
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        int UPDATE_SUCCESS = 0;

        try {
            // The service's upgrade result is passed through unchanged. Callers compare it against
            // -100 and -200 to spot local failures.
            UPDATE_SUCCESS = systemAppAidlInterface.updateAndroid(updatefilepath);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return UPDATE_SUCCESS;
    }

    /**
     * 重启
     *
     * @return
     */
    public int reboot() {
        // The value 1 means the reboot request returned without an exception. There is no other
        // positive result.
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        try {
            systemAppAidlInterface.reboot();
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }


    /**
     * 获取一天内app使用信息
     * @param yyyyMMdd
     * @return
     */
    public List<UsageStats> getUsageStats(String yyyyMMdd) {
        // A null date, a missing proxy and an unparseable date each log and return null. A
        // RemoteException also leaves the list null, so null alone does not say which failure
        // happened.
        if (yyyyMMdd == null) {
            Log.e("getUsageStats", "String yyyyMMdd should not be null");
            return null;
        }
        if (systemAppAidlInterface == null) {
            Log.e("getUsageStats", "systemAppAidlInterface is null");
            return null;
        }
        List<UsageStats> list = null;
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32. A lenient
        // formatter would instead roll month 13 into January of the next year and query the wrong
        // day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setLenient(false);
        Date dateFormat = null;
        try {
            dateFormat = formatter.parse(yyyyMMdd);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("getUsageStats", "String yyyyMMdd format wrong");
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFormat);
        // The parsed Date is midnight of that day in the device's default time zone, so the window
        // follows local days, not UTC days.
        long startTime = calendar.getTimeInMillis();
        // Adding one DAY_OF_YEAR moves to the next local midnight and carries into the next year
        // at year end. On a daylight-saving change day the window is 23 or 25 hours, not a fixed
        // 86,400,000 ms.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long endTime = calendar.getTimeInMillis();

        try {
            // Daily buckets are requested between the two local midnights. The list object comes
            // back from the service as is, and null is possible.
            list = systemAppAidlInterface.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 获取一段时间内app使用列表
     * @param startDate
     * @param endDate
     * @return
     */
    public List<UsageStats> getUsageStats(String startDate, String endDate) {
        // Both dates must be non-null and in yyyyMMdd form. Otherwise, or when unbound, the result
        // is null after a log line.
        if (startDate == null || endDate == null) {
            Log.e("getUsageStats", "String yyyyMMdd should not be null");
            return null;
        }
        if (systemAppAidlInterface == null) {
            Log.e("getUsageStats", "systemAppAidlInterface is null");
            return null;
        }
        List<UsageStats> list = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // As in the one-day overload, a non-lenient parse stops impossible dates from silently
        // rolling over into a neighbouring month.
        formatter.setLenient(false);
        Date dateFormatStart = null;
        Date dateFormatEnd = null;

        try {
            dateFormatStart = formatter.parse(startDate);
            dateFormatEnd = formatter.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("getUsageStats", "String yyyyMMdd format wrong");
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFormatStart);
        long startTime = calendar.getTimeInMillis();
        // The end bound is midnight at the start of endDate, not the end of that day. For a start
        // date D and an end date two days later, the range covers days D and D+1 only, and equal
        // dates give a zero-length range. No check here requires the end to come after the start.
        calendar.setTime(dateFormatEnd);
        long endTiem = calendar.getTimeInMillis();

        try {
            // A RemoteException leaves list null, so the caller sees the same null as for bad
            // input.
            list = systemAppAidlInterface.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTiem);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Returns null when unbound or when the remote call throws. Otherwise it returns whatever
     * object the service supplies.
     */
    public MyIpConfiguration getIpConfiguration() {
        if (systemAppAidlInterface == null) {
            Log.e("getIpConfiguration", "systemAppAidlInterface is null");
            return null;
        }
        MyIpConfiguration list = null;
        try {
            list = systemAppAidlInterface.getConfiguration();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存 dhcp 方式 联网信息
     *
     * @return
     */
    public int saveDhcpConfig() {
        // The value 1 means the remote call returned without an exception. The service's view of
        // whether the save took effect is not reported.
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        try {
            systemAppAidlInterface.saveDhcpConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }

    /**
     * 保存 静态IP
     *
     * @return
     */
    public int saveStaticConfig(String ipaddress, String netmask, String gateway, String dns) {
        // The address, mask, gateway and DNS strings are forwarded without local checks. The
        // service's int result, or -100 or -200, is returned.
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        int SAVE_SUCCESS = 0;
        try {
            SAVE_SUCCESS = systemAppAidlInterface.saveStaticConfig(ipaddress, netmask, gateway, dns);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return SAVE_SUCCESS;
    }


    /**
     * 打开系统轨迹
     *
     * @return
     */
    public int trackStart() {
        // Like trackStop, this reports 1 for a completed remote call and -100 or -200 otherwise.
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        try {

            systemAppAidlInterface.Trackstart();

        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }

    /**
     * 关闭系统轨迹
     *
     * @return
     */
    public int trackStop() {
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        try {
            systemAppAidlInterface.Trackstop();
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;

    }

    /**
     * 禁用HOME键
     */
    public int disableHome(boolean b) {
        // disableHome, disableMenu, disableStatusbar, disableNotify and disableBack all follow the
        // same order: proxy check, then activityManager check, then the remote call. They return 1
        // once that call returns.
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        if (activityManager == null)
            return ACTIVITY_MANAGER_CODE;
        try {
            systemAppAidlInterface.disableHome(b);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }

    /**
     * 禁用Menu键
     *
     * @param b
     */
    public int disableMenu(boolean b) {
        // The flag is passed to the service unchanged. Its meaning is decided on the remote side.
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        if (activityManager == null)
            return ACTIVITY_MANAGER_CODE;
        try {
            systemAppAidlInterface.disableMenu(b);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }


    /**
     * 禁用屏幕上方 状态栏
     */
    public int disableStatusbar(boolean b) {
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        if (activityManager == null)
            return ACTIVITY_MANAGER_CODE;
        try {
            systemAppAidlInterface.disableStatusbar(b);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }

    /**
     * 禁用移除 notify 通知的功能
     */
    public int disableNotify(boolean b) {
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        if (activityManager == null)
            return ACTIVITY_MANAGER_CODE;
        try {
            systemAppAidlInterface.disableNotify(b);
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }

    /**
     * 设置默认APN
     */
    public boolean setDefaultApn(int apnId) throws RemoteException {
        return systemAppAidlInterface.setDefaultApn(apnId);
    }

    /**
     * 新增APN
     */
    public int addApn(ContentValues values) throws RemoteException {
        return systemAppAidlInterface.addApn(values);
    }

    /*
     * enable SIM数据
     */
    public void setDataEnabled(boolean enable) throws RemoteException {
        systemAppAidlInterface.setDataEnabled(enable);
    }

    /*
     * enable 分SIM数据
     */
    public void setDataEnabled(int subId, boolean enable) throws RemoteException {
        systemAppAidlInterface.setDataEnabled2(subId, enable);
    }

    /**
     * setDefaultData
     */
    public void setDefaultDataSubId(int subId) throws RemoteException {
        systemAppAidlInterface.setDefaultDataSubId(subId);
    }

    /*
     * 获取默认数据SIM卡
     */
    public int getDefaultDataSubId() throws RemoteException {
        return systemAppAidlInterface.getDefaultDataSubId();
    }


    /**
     * getDataEnabled
     * true:打开 false:关闭
     */
    public boolean getDataEnabled() throws RemoteException {
        return systemAppAidlInterface.getDataEnabled();
    }

    /**
     * getDataEnabled int subId
     * true:打开 false:关闭
     */
    public boolean getDataEnabled(int subId) throws RemoteException {
        // For the same AIDL naming reason, the per-subscription query goes to getDataEnabled1.
        return systemAppAidlInterface.getDataEnabled1(subId);
    }

    /**
     * Factory reset, shutdown and lock requests go straight to the service. A failure reaches the
     * caller only as a thrown exception.
     */
    public void resetFactory() throws RemoteException {
        systemAppAidlInterface.resetFactory();
    }

    public void shutDown() throws RemoteException {
        systemAppAidlInterface.shutDown();
    }

    public void lockDevice() throws RemoteException {
        systemAppAidlInterface.lockDevice();
    }

    public void unlockDevice() throws RemoteException {
        systemAppAidlInterface.unlockDevice();
    }

    /**
     * 设置settings隐藏页面密码
     *
     * @param password
     * @return
     * @throws RemoteException
     */
    public int setSettingsPassword(String password) throws RemoteException {
        return systemAppAidlInterface.setSettingsPassword(password);
    }

    /**
     * 获取settings隐藏页面密码
     *
     * @return
     * @throws RemoteException
     */
    public String getSettingsPassword() throws RemoteException {
        return systemAppAidlInterface.getSettingsPassword();
    }

    public String getImei() throws RemoteException {
        return systemAppAidlInterface.getImei();
    }

    public String getSubscriberId() throws RemoteException {
        return systemAppAidlInterface.getSubscriberId();
    }

    public boolean isForeground(String packageName) throws RemoteException {
        return systemAppAidlInterface.isForeground(packageName);
    }

    public boolean switchAppEnable(String pkg, boolean onOff) throws RemoteException {
        return systemAppAidlInterface.switchAppEnable(pkg, onOff);
    }

    public boolean isDebug() throws RemoteException {
        return systemAppAidlInterface.isDebug();
    }

    public List<String> getUndeletableAppList() throws RemoteException {
        return systemAppAidlInterface.getUndeletableAppList();
    }

    public boolean isDeviceEnabled() throws RemoteException {
        return systemAppAidlInterface.isDeviceEnabled();
    }

    public boolean setLauncherApp(String pkgName, String className) throws RemoteException {
        return systemAppAidlInterface.setLauncherApp(pkgName, className);
    }

    /**
     * The flag selects the setting on the service side. Both flag and value are forwarded
     * untouched.
     */
    public int updateSetting(int flag, String value) throws RemoteException {
        return systemAppAidlInterface.updateSetting(flag, value);
    }

    public String getResultMessage() throws RemoteException {
        return systemAppAidlInterface.getResultMessage();
    }

    /**
     * Argument order is package first, then a yyyyMMdd date string, matching the proxy method.
     */
    public AidlTrafficStats getTrafficStats(String pkg, String yyyyMMdd) throws RemoteException {
        return systemAppAidlInterface.getTrafficStats(pkg, yyyyMMdd);
    }


    //true  开启gps
    public boolean switchGPS(boolean flag) throws RemoteException {
        return systemAppAidlInterface.switchGPS(flag);
    }

    public List<AidlAppUsageStats> getAppUsageStats(String pkg, String yyyyMMdd) throws RemoteException {
        return systemAppAidlInterface.getAppUsageStats(pkg, yyyyMMdd);
    }

    /**
     * The listener object is handed to the service as is. The returned boolean is the service's
     * answer about registration.
     */
    public boolean registerTouchListener(AidlTouchListener aidlTouchListener) throws RemoteException {
        return systemAppAidlInterface.registerTouchListener(aidlTouchListener);
    }

    public boolean unregisterTouchListener(AidlTouchListener aidlTouchListener) throws RemoteException {
        return systemAppAidlInterface.unregisterTouchListener(aidlTouchListener);
    }

    public boolean switchChargeOnRS232(boolean onOff) throws RemoteException {
        return systemAppAidlInterface.switchChargeOnRS232(onOff);
    }

    public int getAntennaState() throws RemoteException {
        return systemAppAidlInterface.getAntennaState();
    }

    public boolean setAntennaState(int flag) throws RemoteException{
        return systemAppAidlInterface.setAntennaState(flag);
    }


    public boolean getAutoTimeState() throws RemoteException {
        return systemAppAidlInterface.getAutoTimeState();
    }

    public boolean setAutoTime(boolean onOff) throws RemoteException {
        return systemAppAidlInterface.setAutoTime(onOff);
    }

    public boolean getAutoTimeZoneState() throws RemoteException {
        return systemAppAidlInterface.getAutoTimeZoneState();
    }

    public boolean setAutoTimeZone(boolean onOff) throws RemoteException {
        return systemAppAidlInterface.setAutoTimeZone(onOff);
    }

    public String getTimeZone() throws RemoteException{
        return systemAppAidlInterface.getTimeZone();
    }

    public boolean setTimeZone(String timeZone) throws RemoteException{
        return systemAppAidlInterface.setTimeZone(timeZone);
    }

    public String getNtpServer() throws RemoteException {
        return systemAppAidlInterface.getNtpServer();
    }

    public boolean setNtpServer(String ntpServer) throws RemoteException {
        return systemAppAidlInterface.setNtpServer(ntpServer);
    }

    public boolean setPrintQuality(int quality) throws RemoteException {
        // Clamps the quality into 0..15 before the call; for example -3 becomes 0, 20 becomes 15
        // and 7 stays 7.
        quality = (quality < 0) ? 0 : quality;
        quality = (quality > 15) ? 15 : quality;
        return systemAppAidlInterface.setPrintQuality(quality);
    }

    public boolean catchMainLog(String path) throws RemoteException {
        return systemAppAidlInterface.catchMainLog(path);
    }

    public boolean stopCatch() throws RemoteException {
        return systemAppAidlInterface.stopCatch();
    }

    /**
     * The address string is forwarded without local format checks.
     */
    public boolean setTrustedBluetoothMAC(String trustedBluetoothMAC) throws RemoteException {
        return systemAppAidlInterface.setTrustedBluetoothMAC(trustedBluetoothMAC);
    }

    public int setAdminPassword(String admin) throws RemoteException {
        return systemAppAidlInterface.setAdminPassword(admin);
    }

    public String getAdminPassword() throws RemoteException {
        return systemAppAidlInterface.getAdminPassword();
    }

    public int setSgnCheckEnable(boolean enable, String type) throws RemoteException {
        return systemAppAidlInterface.setSgnCheckEnable(enable, type);
    }

    /**
     * @param rsaKey The RSA public key will be saved, which its type is byte[] and length is limited to 20K.
     * @return If write success, return true else return false.
     * @throws RemoteException
     */
    public boolean writeRsaKey(byte[] rsaKey) throws RemoteException {
        //Only Support SDK 29
        if (Build.VERSION.SDK_INT != 29) {
            return false;
        }

        //Make sure that the key is no bigger than 20K
        if (rsaKey == null || rsaKey.length > 1024 * 20) {
            return false;
        }

        // The call is reached only on API level 29 with a non-null key of at most 20480 bytes. A
        // 20480-byte array is sent, while a 20481-byte array returns false without a remote call.
        return systemAppAidlInterface.writeRsaKey(rsaKey);
    }

    /**
     * @return If key existed, will return the key, else return null.
     * @throws RemoteException
     */
    public byte[] readRsaKey() throws RemoteException {
        //Only Support SDK 29
        if (Build.VERSION.SDK_INT != 29) {
            return null;
        }

        // On other API levels this returns null, the same value the service gives when no key
        // exists, so null does not reveal which case occurred.
        return systemAppAidlInterface.readRsaKey();
    }

    /**
     * @return delete operation is completed, will return true, otherwise return false.
     * @throws RemoteException
     */
    public boolean deleteRsaKey() throws RemoteException {
        //Only Support SDK 29
        if (Build.VERSION.SDK_INT != 29) {
            return false;
        }

        // Returns false without a remote call on any API level other than 29.
        return systemAppAidlInterface.deleteRsaKey();
    }

    /**
     * The int code comes from the service and is returned unchanged.
     */
    public int getLastShutdownCause() throws RemoteException {
        return systemAppAidlInterface.getLastShutdownCause();
    }

    public boolean setBluetoothEnable(boolean enable) throws RemoteException {
        return systemAppAidlInterface.setBluetoothEnable(enable);
    }

    public boolean setWifiAddNetworkEnable(boolean enable) throws RemoteException {
        return systemAppAidlInterface.setWifiAddNetworkEnable(enable);
    }

    public boolean setAdbEnable(boolean enable) throws RemoteException {
        return systemAppAidlInterface.setAdbEnable(enable);
    }

    public boolean setOtgEnable(boolean enable) throws RemoteException {
        return systemAppAidlInterface.setOtgEnable(enable);
    }

    public boolean setScreenOffTimeout(int value) throws RemoteException {
        return systemAppAidlInterface.setScreenOffTimeout(value);
    }

    public boolean switchDefaultDataSIM() throws RemoteException {
        return systemAppAidlInterface.switchDefaultDataSIM();
    }

    public String getDefaultDataSIM() throws RemoteException {
        return systemAppAidlInterface.getDefaultDataSIM();
    }

    public boolean setResumeRechargeValue(String value) throws RemoteException {
        return systemAppAidlInterface.setResumeRechargeValue(value);
    }

    public String getResumeRechargeValue() throws RemoteException {
        return systemAppAidlInterface.getResumeRechargeValue();
    }

    /**
     * Reads the list the service returns. The add and delete methods below report success as the
     * service's boolean.
     */
    public List<String> getKeepAliveList() throws RemoteException {
        return systemAppAidlInterface.getKeepAliveList();
    }

    public boolean addToKeepAliveList(String value) throws RemoteException {
        return systemAppAidlInterface.addToKeepAliveList(value);
    }

    public boolean deleteFromKeepAliveList(String value) throws RemoteException {
        return systemAppAidlInterface.deleteFromKeepAliveList(value);
    }

    public String getMobileNetworkFlow() throws RemoteException {
        Date currentDate = new Date(); // 获取当前日期时间
        // 定义日期时间格式
        String pattern = "yyyyMMdd";

        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // The date is formatted in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        // 格式化日期时间
        String currentTime = formatter.format(currentDate);
        // Today's yyyyMMdd string is the second argument and a fixed yyyyMMdd string is the first,
        // in the order of the proxy's getTrafficStats.
        AidlTrafficStats stats = systemAppAidlInterface.getTrafficStats("20230101", currentTime);
        // Sums the received and transmitted mobile byte counters; for example 1500 received plus
        // 500 sent returns the string "2000". A null stats object throws NullPointerException
        // here.
        long totalFlow = stats.getMobileRx() + stats.getMobileTx();
        return String.valueOf(totalFlow);
    }

    public List<String> getInstalledPackages() throws RemoteException {
        return systemAppAidlInterface.getInstalledPackages();
    }

    public DebugInfo getDebugInfo() throws RemoteException {
        return systemAppAidlInterface.getDebugInfo();
    }

    public boolean disableDebugInterfaces() throws RemoteException {
        return systemAppAidlInterface.disableDebugInterfaces();
    }

    /**
     * The message string goes to the service with the lock request. unlockMachine and
     * isLockMachine query or reverse the same remote state.
     */
    public boolean lockMachine(String message) throws RemoteException {
        return systemAppAidlInterface.lockMachine(message);
    }

    public boolean unlockMachine() throws RemoteException {
        return systemAppAidlInterface.unlockMachine();
    }

    public boolean isLockMachine() throws RemoteException {
        return systemAppAidlInterface.isLockMachine();
    }

    /**
     * The int array is the service's list of ports, returned as received.
     */
    public int[] getOpenedPorts() throws RemoteException {
        return systemAppAidlInterface.getOpenedPorts();
    }

    public boolean isCameraDisable() throws RemoteException {
        return systemAppAidlInterface.isCameraDisable();
    }

    /**
     * Camera state lives on the service side. isCameraDisable reads what disableCamera and
     * enableCamera set.
     */
    public boolean disableCamera() throws RemoteException {
        return systemAppAidlInterface.disableCamera();
    }

    public boolean enableCamera() throws RemoteException {
        return systemAppAidlInterface.enableCamera();
    }

    public String getBootCounts() throws RemoteException {
        return systemAppAidlInterface.getBootCounts();
    }

    public String getShutdownCounts() throws RemoteException {
        return systemAppAidlInterface.getShutdownCounts();
    }

    public String getScreenClickCounts() throws RemoteException {
        return systemAppAidlInterface.getScreenClickCounts();
    }

    public String getPowerClickCounts() throws RemoteException {
        return systemAppAidlInterface.getPowerClickCounts();
    }

    public String getFirmwareVersion() throws RemoteException {
        return systemAppAidlInterface.getFirmwareVersion();
    }

    public List<String> getDisableIpAddressList() throws RemoteException {
        return systemAppAidlInterface.getDisableIpAddressList();
    }

    /**
     * The package name is forwarded as given. The boolean is the service's result for that
     * package.
     */
    public boolean disableApplicationNetwork(String packageName) throws RemoteException {
        return systemAppAidlInterface.disableApplicationNetwork(packageName);
    }

    public boolean enableApplicationNetwork(String packageName) throws RemoteException {
        return systemAppAidlInterface.enableApplicationNetwork(packageName);
    }

    public String getLocalIpAddress() throws RemoteException {
        return systemAppAidlInterface.getLocalIpAddress();
    }

    public String getRunningTime() throws RemoteException {
        return systemAppAidlInterface.getRunningTime();
    }

    public List<PartitionInfo> getPartitionInfo() throws RemoteException {
        return systemAppAidlInterface.getPartitionInfo();
    }

    public String getWiFiSSID() throws RemoteException {
        return systemAppAidlInterface.getWiFiSSID();
    }

    public boolean getSELinuxStatus() throws RemoteException {
        return systemAppAidlInterface.getSELinuxStatus();
    }

    public int getSecurityBootStatus() throws RemoteException {
        return systemAppAidlInterface.getSecurityBootStatus();
    }

    public String getLogPath() throws RemoteException {
        return systemAppAidlInterface.getLogPath();
    }

    public String getCycleTime() throws RemoteException {
        return systemAppAidlInterface.getCycleTime();
    }

    /**
     * The type string selects which processes the service lists, and it is passed through
     * unchanged.
     */
    public List<String> getProcessList(String type) throws RemoteException {
        return systemAppAidlInterface.getProcessList(type);
    }

    public String getBluetoothOpenCounts() throws RemoteException {
        return systemAppAidlInterface.getBluetoothOpenCounts();
    }

    public String getUSBCounts() throws RemoteException {
        return systemAppAidlInterface.getUSBCounts();
    }

    public String getSecurityInfo() throws RemoteException {
        return systemAppAidlInterface.getSecurityInfo();
    }

    public String getCPUInfo() throws RemoteException {
        return systemAppAidlInterface.getCPUInfo();
    }

    public String getLightenTime() throws RemoteException {
        return systemAppAidlInterface.getLightenTime();
    }

    public String getRearcameraOpendCounts() throws RemoteException {
        return systemAppAidlInterface.getRearcameraOpendCounts();
    }

    public String getFrontcameraOpendCounts() throws RemoteException {
        return systemAppAidlInterface.getFrontcameraOpendCounts();
    }

    public String getFlashlampCounts() throws RemoteException {
        return systemAppAidlInterface.getFlashlampCounts();
    }

    public boolean closeApplication(String packageName) throws RemoteException {
        return systemAppAidlInterface.closeApplication(packageName);
    }

    public boolean openApplication(String packageName) throws RemoteException {
        return systemAppAidlInterface.openApplication(packageName);
    }

    public String getNoncontactInfo() throws RemoteException {
        return systemAppAidlInterface.getNoncontactInfo();
    }

    public String getNCCInfo() throws RemoteException {
        return systemAppAidlInterface.getNCCInfo();
    }

    public String getPrinterInfo() throws RemoteException {
        return systemAppAidlInterface.getPrinterInfo();
    }

    /**
     * The service may return several AppInfo entries for one package name argument.
     */
    public List<AppInfo> getAppInfo(String packageName) throws RemoteException {
        return systemAppAidlInterface.getAppInfo(packageName);
    }

    public boolean setChargeDisplayMode(int flag) throws RemoteException {
        return systemAppAidlInterface.setChargeDisplayMode(flag);
    }

    public String getEMMCInfo() throws RemoteException {
        return systemAppAidlInterface.getEMMCInfo();
    }

    public boolean setManuOTAManager(int flag) throws RemoteException {
        return systemAppAidlInterface.setManuOTAManager(flag);
    }

    public String getWiFiMAC() throws RemoteException {
        return systemAppAidlInterface.getWiFiMAC();
    }

    public String getMEID() throws RemoteException {
        return systemAppAidlInterface.getMEID();
    }

    public String getAccessSiteCounts() throws RemoteException {
        return systemAppAidlInterface.getAccessSiteCounts();
    }

    public int getLocationMode() throws RemoteException {
        return systemAppAidlInterface.getLocationMode();
    }

    public boolean setLockTimeOut(int time) throws RemoteException {
        return systemAppAidlInterface.setLockTimeOut(time);
    }

    public boolean setPinLockScreenPassword(String pwd) throws RemoteException {
        return systemAppAidlInterface.setPinLockScreenPassword(pwd);
    }

    public String getWifiMac() throws RemoteException {
        return systemAppAidlInterface.getWifiMac();
    }

    public String getBluetoothMac() throws RemoteException {
        return systemAppAidlInterface.getBluetoothMac();
    }

    /**
     * The type, password and title go to the service together in one call.
     */
    public boolean setLockScreenMode(int type, String pass, String title) throws RemoteException {
        return systemAppAidlInterface.setLockScreenMode(type, pass, title);
    }

    public String getScreenShot() throws RemoteException{
        return systemAppAidlInterface.getScreenShot();
    }

    /**
     * The SSID and password are forwarded together with the enable flag in one call.
     */
    public boolean setTethering(boolean enable, String wifiSSID, String wifiPass) throws RemoteException{
        return systemAppAidlInterface.setTethering(enable, wifiSSID, wifiPass);
    }

    public boolean setSubscriptionEnabled(int modemId, boolean enabled) throws RemoteException {
        return systemAppAidlInterface.setSubscriptionEnabled(modemId, enabled);
    }

    public boolean isSubscriptionEnabled(int modemId) throws RemoteException {
        return systemAppAidlInterface.isSubscriptionEnabled(modemId);
    }

    /**
     * The slot index is passed as given. Its valid range is defined by the service.
     */
    public boolean isSlotEmpty(int slot) throws RemoteException {
        return systemAppAidlInterface.isSlotEmpty(slot);
    }

    public boolean setMantraUartFpPower(boolean enable) throws RemoteException {
        return systemAppAidlInterface.setMantraUartFpPower(enable);
    }

    /*
     * 禁用返回键
     */
    public int disableBack(boolean b) {
        // Same guard order as the other disable methods: -100 without a proxy, -400 without an
        // ActivityManager, -200 on RemoteException, otherwise 1.
        if (systemAppAidlInterface == null) {
            return INTERFACE_NULL_CODE;
        }
        if (activityManager == null)
            return ACTIVITY_MANAGER_CODE;
        try {
            systemAppAidlInterface.disableBack(b);

        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return 1;
    }

    /**
     * A RemoteException is printed and swallowed, and there is no return value, so callers cannot
     * learn that the request failed. A missing proxy still throws NullPointerException.
     */
    public void RecoverSystem() {
        try {
            systemAppAidlInterface.RecoverSystem();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getDbm() {
        // -200 is returned when the remote call throws, matching the other int methods.
        int dbm = -101;
        try {
            // A successful call always replaces the -101 start value with the service's number.
            // The only other result is -200 from the catch block.
            dbm = systemAppAidlInterface.getDbm();
        } catch (RemoteException e) {
            e.printStackTrace();
            return REMOTE_EXCEPTION_CODE;
        }
        return dbm;
    }

    public int getSignalLevel() {
        // The level falls back to -101 on a RemoteException.
        int level = -101;
        try {
            // Unlike getDbm, an exception here yields -101 rather than -200, so callers of both
            // methods must check for different failure values.
            level = systemAppAidlInterface.getSignalLevel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return level;
    }

    public void disableSDCard(boolean para1) {
        try {
            // Like RecoverSystem, this swallows a RemoteException and returns nothing. A missing
            // proxy still throws NullPointerException.
            systemAppAidlInterface.disableSDCard(para1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
