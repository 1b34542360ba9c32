/*
 * Stand-in for the terminal's system server app (package cn.com.systemserverapp), another program
 * of the terminal, bound by cn.com.lornelix.SystemApp through the action
 * cn.com.systemserverapp.systemappservice. A plain stand-in that changes nothing on the device: a
 * setter keeps its value and the matching getter gives it back, an action answers success (true,
 * or 1 where it returns a code), a query that has nothing answers empty ("", an empty list, 0,
 * false; null for an RSA key that was never written). Its texts are empty, so nothing here reads
 * as a UPT firmware.
 */
package cn.com.systemserverapp;

import android.app.Service;
import android.app.usage.UsageStats;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import cn.com.lornelix.AidlAppUsageStats;
import cn.com.lornelix.AidlTouchListener;
import cn.com.lornelix.AidlTrafficStats;
import cn.com.lornelix.AppInfo;
import cn.com.lornelix.DebugInfo;
import cn.com.lornelix.PartitionInfo;
import cn.com.lornelix.config.MyIpConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemAppService extends Service {

    private String settingsPassword = "";
    private String adminPassword = "";
    private String timeZone = "";
    private String ntpServer = "";
    private String resumeRechargeValue = "";
    private String logPath = "";
    private boolean dataEnabled;
    private boolean autoTime;
    private boolean autoTimeZone;
    private boolean adbEnabled;
    private boolean cameraDisabled;
    private boolean machineLocked;
    private int defaultDataSubId;
    private int antennaState;
    private byte[] rsaKey;
    private final Map<Integer, Boolean> subDataEnabled = new HashMap<>();
    private final Map<Integer, Boolean> subscriptionEnabled = new HashMap<>();
    private final List<String> keepAliveList = new ArrayList<>();
    private final List<String> installedPackages = new ArrayList<>();
    private final List<AidlTouchListener> touchListeners = new ArrayList<>();
    private MyIpConfiguration ipConfiguration = ipConfiguration("DHCP", "", "", "");

    /** MyIpConfiguration is built only from a Parcel, as it arrives from this service. */
    private static MyIpConfiguration ipConfiguration(String assignment, String ip, String gateway, String dns) {
        Parcel p = Parcel.obtain();
        p.writeString(assignment);
        p.writeString("NONE");
        p.writeString(ip);
        p.writeString(gateway);
        p.writeString(dns);
        p.writeString("");
        p.setDataPosition(0);
        MyIpConfiguration c = MyIpConfiguration.CREATOR.createFromParcel(p);
        p.recycle();
        return c;
    }

    private final ISystemAppAidlInterface.Stub binder = new ISystemAppAidlInterface.Stub() {
        // Apps, updates, power.
        @Override public int installApp(String path, String apkName) { installedPackages.add(apkName); return 1; }
        @Override public void unInstallApp(String packagename) { installedPackages.remove(packagename); }
        @Override public List<String> getInstalledPackages() { return new ArrayList<>(installedPackages); }
        @Override public String getResultMessage() { return ""; }
        @Override public int updateAndroid(String updatefilepath) { return 1; }
        @Override public void reboot() { }
        @Override public void shutDown() { }
        @Override public void resetFactory() { }
        @Override public void RecoverSystem() { }
        @Override public boolean closeApplication(String packageName) { return true; }
        @Override public boolean openApplication(String packageName) { return true; }
        @Override public boolean switchAppEnable(String pkg, boolean onOff) { return true; }
        @Override public boolean setLauncherApp(String pkgName, String className) { return true; }
        @Override public boolean isForeground(String packageName) { return false; }
        @Override public List<String> getUndeletableAppList() { return new ArrayList<>(); }
        @Override public List<String> getProcessList(String type) { return new ArrayList<>(); }
        @Override public List<AppInfo> getAppInfo(String packageName) { return new ArrayList<>(); }
        @Override public List<String> getKeepAliveList() { return new ArrayList<>(keepAliveList); }
        @Override public boolean addToKeepAliveList(String value) { return keepAliveList.contains(value) || keepAliveList.add(value); }
        @Override public boolean deleteFromKeepAliveList(String value) { keepAliveList.remove(value); return true; }
        @Override public int updateSetting(int flag, String value) { return 1; }
        @Override public boolean setManuOTAManager(int flag) { return true; }

        // Usage and traffic: nothing was recorded.
        @Override public List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime) { return new ArrayList<>(); }
        @Override public List<AidlAppUsageStats> getAppUsageStats(String pkg, String yyyyMMdd) { return new ArrayList<>(); }
        @Override public AidlTrafficStats getTrafficStats(String pkg, String yyyyMMdd) { return new AidlTrafficStats(pkg, yyyyMMdd, 0, 0); }

        // Ethernet: the saved configuration is the one reported.
        @Override public MyIpConfiguration getConfiguration() { return ipConfiguration; }
        @Override public void saveDhcpConfig() { ipConfiguration = ipConfiguration("DHCP", "", "", ""); }
        @Override public int saveStaticConfig(String ip, String netmask, String gateway, String dns) { ipConfiguration = ipConfiguration("STATIC", ip, gateway, dns); return 1; }
        @Override public void Trackstart() { }
        @Override public void Trackstop() { }
        @Override public String getLocalIpAddress() { return ipConfiguration.getIpAddress(); }

        // Keys of the navigation, status bar, SD card.
        @Override public void disableHome(boolean b) { }
        @Override public void disableMenu(boolean b) { }
        @Override public void disableStatusbar(boolean b) { }
        @Override public void disableNotify(boolean b) { }
        @Override public void disableBack(boolean b) { }
        @Override public void disableSDCard(boolean para1) { }

        // Mobile network.
        @Override public boolean setDefaultApn(int apnId) { return true; }
        @Override public int addApn(ContentValues values) { return 1; }
        @Override public void setDataEnabled(boolean enable) { dataEnabled = enable; }
        @Override public boolean getDataEnabled() { return dataEnabled; }
        @Override public void setDataEnabled2(int subId, boolean enable) { subDataEnabled.put(subId, enable); }
        @Override public boolean getDataEnabled1(int subId) { return Boolean.TRUE.equals(subDataEnabled.get(subId)); }
        @Override public void setDefaultDataSubId(int subId) { defaultDataSubId = subId; }
        @Override public int getDefaultDataSubId() { return defaultDataSubId; }
        @Override public boolean switchDefaultDataSIM() { return true; }
        @Override public String getDefaultDataSIM() { return ""; }
        @Override public boolean setSubscriptionEnabled(int modemId, boolean enabled) { subscriptionEnabled.put(modemId, enabled); return true; }
        @Override public boolean isSubscriptionEnabled(int modemId) { return Boolean.TRUE.equals(subscriptionEnabled.get(modemId)); }
        @Override public boolean isSlotEmpty(int slot) { return true; }
        @Override public int getAntennaState() { return antennaState; }
        @Override public boolean setAntennaState(int flag) { antennaState = flag; return true; }
        @Override public boolean setTethering(boolean enable, String wifiSSID, String wifiPass) { return true; }
        @Override public String getImei() { return ""; }
        @Override public String getMEID() { return ""; }
        @Override public String getSubscriberId() { return ""; }
        @Override public int getDbm() { return 0; }
        @Override public int getSignalLevel() { return 0; }

        // Locks and passwords.
        @Override public void lockDevice() { }
        @Override public void unlockDevice() { }
        @Override public boolean lockMachine(String message) { machineLocked = true; return true; }
        @Override public boolean unlockMachine() { machineLocked = false; return true; }
        @Override public boolean isLockMachine() { return machineLocked; }
        @Override public int setSettingsPassword(String password) { settingsPassword = password; return 1; }
        @Override public String getSettingsPassword() { return settingsPassword; }
        @Override public int setAdminPassword(String admin) { adminPassword = admin; return 1; }
        @Override public String getAdminPassword() { return adminPassword; }
        @Override public int setSgnCheckEnable(boolean enable, String type) { return 1; }
        @Override public boolean setLockTimeOut(int time) { return true; }
        @Override public boolean setPinLockScreenPassword(String pwd) { return true; }
        @Override public boolean setLockScreenMode(int type, String pass, String title) { return true; }
        @Override public boolean writeRsaKey(byte[] key) { rsaKey = key.clone(); return true; }
        @Override public byte[] readRsaKey() { return rsaKey; }
        @Override public boolean deleteRsaKey() { rsaKey = null; return true; }

        // Settings.
        @Override public boolean getAutoTimeState() { return autoTime; }
        @Override public boolean setAutoTime(boolean onOff) { autoTime = onOff; return true; }
        @Override public boolean getAutoTimeZoneState() { return autoTimeZone; }
        @Override public boolean setAutoTimeZone(boolean onOff) { autoTimeZone = onOff; return true; }
        @Override public String getTimeZone() { return timeZone; }
        @Override public boolean setTimeZone(String zone) { timeZone = zone; return true; }
        @Override public String getNtpServer() { return ntpServer; }
        @Override public boolean setNtpServer(String server) { ntpServer = server; return true; }
        @Override public String getResumeRechargeValue() { return resumeRechargeValue; }
        @Override public boolean setResumeRechargeValue(String value) { resumeRechargeValue = value; return true; }
        @Override public boolean setAdbEnable(boolean enable) { adbEnabled = enable; return true; }
        @Override public DebugInfo getDebugInfo() { return new DebugInfo(0, 0, adbEnabled ? 1 : 0); }
        @Override public boolean disableDebugInterfaces() { adbEnabled = false; return true; }
        @Override public boolean isDebug() { return false; }
        @Override public boolean disableCamera() { cameraDisabled = true; return true; }
        @Override public boolean enableCamera() { cameraDisabled = false; return true; }
        @Override public boolean isCameraDisable() { return cameraDisabled; }
        @Override public boolean switchGPS(boolean flag) { return true; }
        @Override public int getLocationMode() { return 0; }
        @Override public boolean switchChargeOnRS232(boolean onOff) { return true; }
        @Override public boolean setChargeDisplayMode(int flag) { return true; }
        @Override public boolean setPrintQuality(int quality) { return true; }
        @Override public boolean setTrustedBluetoothMAC(String mac) { return true; }
        @Override public boolean setBluetoothEnable(boolean enable) { return true; }
        @Override public boolean setWifiAddNetworkEnable(boolean enable) { return true; }
        @Override public boolean setOtgEnable(boolean enable) { return true; }
        @Override public boolean setScreenOffTimeout(int value) { return true; }
        @Override public boolean setMantraUartFpPower(boolean enable) { return true; }
        @Override public boolean disableApplicationNetwork(String packageName) { return true; }
        @Override public boolean enableApplicationNetwork(String packageName) { return true; }
        @Override public List<String> getDisableIpAddressList() { return new ArrayList<>(); }
        @Override public boolean registerTouchListener(AidlTouchListener l) { return touchListeners.add(l); }
        @Override public boolean unregisterTouchListener(AidlTouchListener l) { return touchListeners.remove(l); }

        // Logs.
        @Override public boolean catchMainLog(String path) { logPath = path; return true; }
        @Override public boolean stopCatch() { return true; }
        @Override public String getLogPath() { return logPath; }

        // Device information and counters: nothing recorded.
        @Override public boolean isDeviceEnabled() { return true; }
        @Override public int getLastShutdownCause() { return 0; }
        @Override public int[] getOpenedPorts() { return new int[0]; }
        @Override public String getBootCounts() { return ""; }
        @Override public String getShutdownCounts() { return ""; }
        @Override public String getScreenClickCounts() { return ""; }
        @Override public String getPowerClickCounts() { return ""; }
        @Override public String getFirmwareVersion() { return ""; }
        @Override public String getRunningTime() { return ""; }
        @Override public List<PartitionInfo> getPartitionInfo() { return new ArrayList<>(); }
        @Override public String getWiFiSSID() { return ""; }
        @Override public boolean getSELinuxStatus() { return false; }
        @Override public int getSecurityBootStatus() { return 0; }
        @Override public String getCycleTime() { return ""; }
        @Override public String getBluetoothOpenCounts() { return ""; }
        @Override public String getUSBCounts() { return ""; }
        @Override public String getSecurityInfo() { return ""; }
        @Override public String getCPUInfo() { return ""; }
        @Override public String getLightenTime() { return ""; }
        @Override public String getRearcameraOpendCounts() { return ""; }
        @Override public String getFrontcameraOpendCounts() { return ""; }
        @Override public String getFlashlampCounts() { return ""; }
        @Override public String getNoncontactInfo() { return ""; }
        @Override public String getNCCInfo() { return ""; }
        @Override public String getPrinterInfo() { return ""; }
        @Override public String getEMMCInfo() { return ""; }
        @Override public String getWiFiMAC() { return ""; }
        @Override public String getWifiMac() { return ""; }
        @Override public String getBluetoothMac() { return ""; }
        @Override public String getAccessSiteCounts() { return ""; }
        @Override public String getScreenShot() { return ""; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
