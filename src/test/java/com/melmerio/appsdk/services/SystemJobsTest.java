package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.epochMillis;
import static com.melmerio.appsdk.services.JobTests.installApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.com.lornelix.CloudposHook;
import cn.com.lornelix.PosManager;
import cn.com.lornelix.TerminalApps;
import cn.com.systemserverapp.SystemAppService;
import cn.com.systemserverapp.ISystemAppAidlInterface;

import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.appsdk.api.interfaces.IApkInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.IApkUnInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.ISystemUpdate;
import com.melmerio.appsdk.api.interfaces.IVosInstallResultAIDL;
import com.melmerio.appsdk.api.system.SystemHandler;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.trans.api.constants.PosType;
import com.pos.sdk.accessory.PosAccessoryManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * The system handler's jobs as a client app runs them: the service started and bound as the start
 * does, each call through SdkApiEngine's SystemHandler, the device answering through the cloudpos
 * stand-in (A90Z), the system server app (a recording stand-in) or the com.pos.sdk stand-ins (A90S).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    /**
     * The package and archive path used by the install, uninstall and launcher tests.
     */
    private static final String PKG = "com.demo.shop";
    private static final String APK = "/sdcard/shop.apk";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The model and Build.DISPLAY are read once per test, so tearDown can restore the values that
     * on() and the identity test change.
     */
    private final String model = PosType.model;
    private final String display = Build.DISPLAY;
    /**
     * Records every callback the handler makes to the test's result stubs, in the order they
     * arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private ServiceController<SdkApiServices> controller;
    private SdkApiEngine engine;
    private SystemHandler system;
    private StandInTap systemApp;

    @Before
    public void setUp() throws Exception {
        // These maps are static and shared across tests. The install test expects to start with no
        // waiting entries.
        SdkApiServices.resultMap.clear();
        SdkApiServices.resultFlagMap.clear();
        SdkApiServices.installPackName = null;
        // a fresh terminal process: the device information is made with this service's context
        ReflectionHelpers.setField(PosManager.create(), "mDevInfo", null);
        // The service is started before the handler is taken, because the handler comes from the
        // bound engine.
        controller = ServiceHost.start();
        engine = ServiceHost.bind(controller.get());
        system = engine.getSystemHandler();
    }

    @After
    public void tearDown() {
        // The service is destroyed first, then every static value the tests changed is restored.
        controller.destroy();
        PosType.model = model;
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        CloudposHook.ANSWERS.clear();
        PermissionsUtils.checkFlag = false;
        SystemApi.setApplicationType_Api(false);
    }

    /**
     * The terminal the facades serve from now on. They are started for it again as the service's
     * start does, so that on the A90Z they bind the system app, now a recorder.
     */
    private void on(String terminal) throws Exception {
        PosType.model = terminal;
        systemApp = StandInTap.over(app, TerminalApps.SYSTEM_APP, SystemAppService.class,
                ISystemAppAidlInterface.class);
        SystemApi.SetContext(controller.get());
    }

    @Test
    public void deviceIdentityAndVersions() throws Exception {
        on("A90Z");
        ShadowBuild.setSerial("N5550001");
        ShadowBuild.setManufacturer("Lornelix");
        ShadowBuild.setVersionRelease("13");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A90Z-ROM-2.3");
        ShadowSystemProperties.override("ro.product.version", "OTA-7");
        ShadowSystemProperties.override("ro.device.bank", "hzbank");
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        TelephonyManager phone = controller.get().getSystemService(TelephonyManager.class);
        shadowOf(phone).setSubscriberId("460011234567890");
        shadowOf(phone).setSimSerialNumber("89860012345678901234");
        CloudposHook.ANSWERS.put("devInfoGetCSN", CloudposHook.text("CSN77700011122233"));
        CloudposHook.ANSWERS.put("devInfoGetHardVersion", CloudposHook.text(" HW-3.1 "));
        CloudposHook.ANSWERS.put("devInfoGetVosVersion", CloudposHook.text("VOS-2.0.4"));
        systemApp.answers.put("getImei", a -> "861234567890123");

        assertEquals("N5550001", system.ReadPosSn());
        // The device answers a 17-character CSN, and the handler returns only its first 14
        // characters.
        assertEquals("CSN77700011122", system.getCSN());
        assertEquals("861234567890123", system.getImei());
        // On the A90Z, the ROM and firmware versions are both Build.DISPLAY.
        assertEquals("A90Z-ROM-2.3", system.getROMVersion());
        assertEquals("A90Z-ROM-2.3", system.getFirmwareVersion());
        // The hardware version is returned with its surrounding spaces trimmed.
        assertEquals("HW-3.1", system.getHardwareVersion());
        assertEquals("OTA-7", system.getSysOTAVerison_Api());
        assertEquals("A90Z", system.getMachineType_Api());
        // the kernel version comes from /system/bin/cat /proc/version, which the host lacks
        assertEquals("", system.getAndroidKernelVersion());

        // The system information bundle gathers Build, system properties, telephony (which is why
        // READ_PHONE_STATE is granted above), the device and the system app.
        Bundle info = system.getSystemInform_Api();
        assertEquals("N5550001", info.getString(SystemApi.SYS_SN));
        assertEquals("460011234567890", info.getString(SystemApi.SYS_IMSI));
        assertEquals("89860012345678901234", info.getString(SystemApi.SYS_ICCID));
        assertEquals("A90Z", info.getString(SystemApi.SYS_MODEL));
        assertEquals("Lornelix", info.getString(SystemApi.SYS_MANUFACTURER));
        assertEquals("HW-3.1", info.getString(SystemApi.SYS_HARDWARE));
        assertEquals("A90Z-ROM-2.3", info.getString(SystemApi.SYS_FIRMWARE));
        assertEquals("OTA-7", info.getString(SystemApi.SYS_OTAVERSION));
        assertEquals("VOS-2.0.4", info.getString(SystemApi.SYS_VOS));
        assertEquals("hzbank", info.getString(SystemApi.SYS_BANKNAME));
        assertEquals("13", info.getString(SystemApi.SYS_ANDROID_OSVERSION));
        assertEquals("861234567890123", info.getString(SystemApi.SYS_IMEI));

        // the root certificate: the device lists three, the name is the serial of the third
        byte[] der = certificate(BigInteger.valueOf(4660));
        CloudposHook.ANSWERS.put("certGetAllCertList", a -> {
            // The count is written through a boxed int in a[2], so the handler learns that three
            // certificates exist.
            CloudposHook.setBoxedInt((Integer) a[2], 3);
            return 1;
        });
        CloudposHook.ANSWERS.put("certGetClientTrustRootCert", a -> {
            // Only index 2, the third certificate counting from zero, has data. Any other index
            // answers 0, so the handler must ask for exactly that one.
            if (!a[0].equals(2)) {
                return 0;
            }
            System.arraycopy(der, 0, a[1], 0, der.length);
            return der.length;
        });
        assertEquals("4660", system.getRootCertName_Api());
        // The version reported equals the number of certificates the device listed.
        assertEquals("3", system.getRootCertVersion_Api());

        // the API core version: name at 0, length at 20, text at 21; one module
        byte[] version = new byte[64];
        byte[] modules = new byte[4];
        assertEquals(0, system.GetVersion_Api(version, modules));
        assertEquals("APICORE_VER", new String(version, 0, 11));
        // Byte 20 holds the text's length. The core version is read as that many bytes from offset
        // 21 and reused below.
        String core = new String(version, 21, version[20]);
        assertArrayEquals(new byte[] {1, 0, 0, 0}, modules);
        // The own package's version is set here, so GetAllVersion_Api has known values to report.
        PackageManager pm = app.getPackageManager();
        PackageInfo own = pm.getPackageInfo(app.getPackageName(), 0);
        own.versionName = "3.2.1";
        own.versionCode = 321;
        shadowOf(pm).installPackage(own);
        Bundle all = system.GetAllVersion_Api();
        assertEquals(core, all.getString("SDKSER_APICORE"));
        assertTrue(all.getBoolean("SDKSER_TYPE"));
        assertEquals("com.melmerio.appsdk.api", all.getString("SDKSER_PKG"));
        assertEquals(app.getString(R.string.app_name), all.getString("SDKSER_NAME"));
        assertEquals("321", all.getString("SDKSER_VERCODE"));
        assertEquals("3.2.1", all.getString("SDKSER_VERNAME"));

        // A90S: the versions of its SDK; no serial number, CSN or system information
        on("A90S");
        PosAccessoryManager sdk = PosAccessoryManager.getDefault();
        assertEquals(sdk.getApVersion(), system.getROMVersion());
        assertEquals(sdk.getSpVersion(), system.getFirmwareVersion());
        assertEquals(sdk.getVersion(4), system.getHardwareVersion());
        assertEquals(sdk.getVersion(9), system.getAndroidKernelVersion());
        assertNull(system.ReadPosSn());
        assertNull(system.getCSN());
        assertNull(system.getSystemInform_Api());
        assertEquals(core, system.GetAllVersion_Api().getString("SDKSER_APICORE"));
    }

    @Test
    public void deviceStateModulesAndDocks() throws Exception {
        on("A90Z");
        // Each device and system-app answer is a distinct number or string, so every getter below
        // can be traced to its own source.
        CloudposHook.ANSWERS.put("printerTotalLength", a -> 125000);
        CloudposHook.ANSWERS.put("smartCardTotalNum", a -> 4321);
        CloudposHook.ANSWERS.put("batteryHealth", a -> 2);
        CloudposHook.ANSWERS.put("get_se_status", a -> 0xC0);
        systemApp.answers.put("getLastShutdownCause", a -> 3);
        systemApp.answers.put("getAntennaState", a -> 5);
        systemApp.answers.put("getBluetoothMac", a -> "00:11:22:33:44:55");
        systemApp.answers.put("getWifiMac", a -> "66:77:88:99:AA:BB");

        Bundle life = system.getLifeInform_Api();
        assertEquals(125000, life.getInt(SystemApi.PRINT_TOTAL));
        assertEquals(4321, life.getInt(SystemApi.IC_TOTAL));
        assertEquals(2, life.getInt(SystemApi.BATTERY_STATE));
        // every module but Ethernet has a device check
        Bundle modules = system.getModuleSupport_Api();
        for (String hard : new String[] {SystemApi.HARD_PRINTER, SystemApi.HARD_IC, SystemApi.HARD_MAG,
                SystemApi.HARD_PICC, SystemApi.HARD_BEEP, SystemApi.HARD_WIFI, SystemApi.HARD_GPRS,
                SystemApi.HARD_WCDMA}) {
            assertTrue(hard, modules.getBoolean(hard));
        }
        // Ethernet is the one module reported as unsupported, both here and by
        // CheckModuleStatue_Api.
        assertFalse(modules.getBoolean(SystemApi.HARD_LAN));
        assertEquals(SystemApi.MODULE_STATUS_NORMAL, system.CheckModuleStatue_Api(SystemApi.MODULE_ICCARD));
        assertEquals(SystemApi.MODULE_NOT_SUPPORT, system.CheckModuleStatue_Api(SystemApi.MODULE_ETHERNET));
        assertEquals(0xC0, system.getSEStatus_Api());
        assertEquals(3, system.getLastShutdownCause_Api());
        assertEquals(5, system.getAntennaState());
        assertEquals("00:11:22:33:44:55", system.getBluetoothMac_Api());
        assertEquals("66:77:88:99:AA:BB", system.getWifiMac_Api());
        assertTrue(system.isdeviceEnabled_Api());
        assertFalse(system.isDebug_Api());
        assertFalse(system.isCustomerScreen());
        // the docks answer once their apps have connected, which the main looper reports
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
        assertTrue(asClient(() -> system.isDockerConnected(), null, null));
        assertTrue(asClient(() -> system.isAsd18(), null, null));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        // the base: off until the terminal reports the handset on it, then announced on request
        for (String terminal : new String[] {"A90Z", "A90S"}) {
            on(terminal);
            // "remove" makes IsHandleOnBase_Api answer 1, and "add" makes it answer 0.
            baseReply("remove");
            assertEquals(1, system.IsHandleOnBase_Api());
            baseReply("add");
            assertEquals(0, system.IsHandleOnBase_Api());
            // Turning announcements on broadcasts the current state, "connect" after the add. They
            // are turned off again before the next terminal.
            system.SetBaseBroadcast_Api(true);
            assertEquals("connect", lastBroadcast(SystemApi.BASE_BOARD_ACTION).getStringExtra("state"));
            system.SetBaseBroadcast_Api(false);
        }
    }

    @Test
    public void beeperAndVolume() throws Exception {
        on("A90Z");
        List<String> buzzer = new ArrayList<>();
        for (String n : new String[] {"buzzerOpen", "buzzerClose", "buzzerStopBeep"}) {
            // Each native records its own name. Since add returns true, the native answers 1.
            CloudposHook.ANSWERS.put(n, a -> buzzer.add(n) ? 1 : 0);
        }
        // The start records its two arguments, so the caller's values can be traced through the
        // handler.
        CloudposHook.ANSWERS.put("buzzerStartBeep", a -> buzzer.add("start " + a[0] + "/" + a[1]) ? 1 : 0);
        system.Beep_Api(5);
        system.stopBeep_api();
        // Beep_Api(5) followed by stopBeep_api gives open, start with 50 and 0, stop, close. The
        // open/start/stop/close order is the one the device sees.
        assertEquals(Arrays.asList("buzzerOpen", "start 50/0", "buzzerStopBeep", "buzzerClose"), buzzer);
        buzzer.clear();
        system.Beef_Api(2, 3);
        // Beef_Api(2, 3) runs the same sequence, with a start of 30 and 30.
        assertEquals(Arrays.asList("buzzerOpen", "start 30/30", "buzzerStopBeep", "buzzerClose"), buzzer);

        on("A90S");
        system.Beep_Api(0);
        assertArrayEquals(new int[] {1, 3000, 200}, PosAccessoryManager.simBeep);
        system.Beep_Api(1);
        assertArrayEquals(new int[] {1, 6000, 500}, PosAccessoryManager.simBeep);
        system.Beef_Api(4, 300);
        // Beef_Api(4, 300): (4 + 1) % 7 × 1000 = 5000 goes in the middle slot, and 300 goes
        // through unchanged.
        assertArrayEquals(new int[] {1, (4 + 1) % 7 * 1000, 300}, PosAccessoryManager.simBeep);
        system.stopBeep_api();
        assertArrayEquals(new int[] {0, 0, 0}, PosAccessoryManager.simBeep);

        // One call sets the music, alarm, ring and notification streams all to 5.
        assertEquals(0, system.volumeControl_Api(5));
        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        for (int stream : new int[] {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION}) {
            assertEquals(5, audio.getStreamVolume(stream));
        }
    }

    @Test
    public void timeAutoTimeTimeZoneAndNtp() throws Exception {
        on("A90Z");
        List<Long> set = new ArrayList<>();
        // Records the milliseconds the handler passes to the device, so the date parsing can be
        // checked.
        CloudposHook.ANSWERS.put("devInfoUpdateSysTime", a -> set.add((Long) a[0]) ? 1 : 0);
        assertEquals(0, system.SetTime_Api("20240229123456"));
        // 2023 is not a leap year, so 29 February is rejected with 1 and never reaches the device.
        // The list then holds only the 2024 time.
        assertEquals(1, system.SetTime_Api("20230229000000"));
        assertEquals(Collections.singletonList(epochMillis(2024, 2, 29, 12, 34, 56)), set);
        // On the A90Z each of these settings is read back with the value just set.
        assertTrue(system.setAutoTime_Api(true));
        assertTrue(system.getAutoTimeState_Api());
        assertTrue(system.setAutoTimeZone_Api(true));
        assertTrue(system.getAutoTimeZoneState_Api());
        assertTrue(system.setTimeZone_Api("Asia/Shanghai"));
        assertEquals("Asia/Shanghai", system.getTimeZone_Api());
        assertTrue(system.setNtpServer_Api("ntp.example.org"));
        assertEquals("ntp.example.org", system.getNtpServer_Api());

        // A90S: the time goes to the system by broadcast; it has no time settings
        on("A90S");
        assertEquals(0, system.SetTime_Api("20351231235959"));
        assertEquals(epochMillis(2035, 12, 31, 23, 59, 59),
                lastBroadcast("com.sfexpress.setSystemTime").getLongExtra("system_time", 0));
        assertFalse(system.setAutoTime_Api(true));
        assertFalse(system.getAutoTimeState_Api());
        assertEquals("", system.getTimeZone_Api());
        assertEquals("", system.getNtpServer_Api());
    }

    @Test
    public void osAndVosUpdate() throws Exception {
        on("A90Z");
        // The system app's code 2 is both the call's result and the callback's code.
        systemApp.answers.put("updateAndroid", a -> 2);
        ISystemUpdate.Stub result = new ISystemUpdate.Stub() {
            @Override
            public void updateAndroidResult(String filePath, int code) {
                heard.add(filePath + " " + code);
            }
        };
        assertEquals(2, system.updateSystem_Api("/sdcard/ota.zip", result));
        assertEquals(Collections.singletonList("/sdcard/ota.zip 2"), heard);
        assertTrue(systemApp.names().contains("updateAndroid"));
        // the device layer has no VOS download: no update starts and no client waits
        assertEquals(-1, system.updateVos_Api("/sdcard/vos.bin", false, new IVosInstallResultAIDL.Stub() {
            @Override
            public void onInstallFinished() {
                heard.add("vos");
            }
        }));

        on("A90S");
        // The A90S answers 1, and no callback fires. heard still holds only the A90Z entry, and
        // the VOS callback never ran.
        assertEquals(1, system.updateSystem_Api("/sdcard/ota.zip", result));
        assertEquals(1, heard.size());
    }

    @Test
    public void installAndUninstallSilently() throws Exception {
        // The archive info lets the handler read the package name from the APK path.
        PackageInfo archive = new PackageInfo();
        archive.packageName = PKG;
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(APK, archive);
        installApp(PKG);
        IApkInstallResultAIDL.Stub installed = new IApkInstallResultAIDL.Stub() {
            @Override
            public void onInstallFinished(String packageName, int returnCode, String msg) {
                heard.add("installed " + packageName + " " + returnCode + " " + msg);
            }
        };
        IApkUnInstallResultAIDL.Stub deleted = new IApkUnInstallResultAIDL.Stub() {
            @Override
            public void onDeleteFinished(String packageName, int returnCode, String msg) {
                heard.add("deleted " + packageName + " " + returnCode + " " + msg);
            }
        };
        // The handler marks PKG with FALSE in resultFlagMap while it waits. Only then is the
        // result broadcast, so the broadcast cannot arrive before the wait starts.
        BooleanSupplier waiting = () -> Boolean.FALSE.equals(SdkApiServices.resultFlagMap.get(PKG));

        // A90Z: the system app installs; Android reports the result
        on("A90Z");
        // The install broadcast carries code 1 and no message. The callback still reports
        // "success", so the handler supplies that text itself.
        asClient(() -> install(installed), waiting,
                new Intent(InstallBroadCardReceiver.INSTALL_ACTION).putExtra("code", 1).putExtra("pkg", PKG));
        // The uninstall message "deleted" is passed through to the callback.
        asClient(() -> uninstall(deleted), waiting,
                new Intent(InstallBroadCardReceiver.UNINSTALL_ACTION)
                        .putExtra("code", 1).putExtra("msg", "deleted").putExtra("pkg", PKG));
        assertTrue(systemApp.names().containsAll(Arrays.asList("installApp", "unInstallApp")));

        // A90S: the request to the system's hidden installer is an implicit service Intent, which
        // Android refuses to an app targeting SDK 21 or later: the client hears the failure at once
        on("A90S");
        // No broadcast is sent. The call must return on its own, with -1 and "fail" in the
        // callback.
        asClient(() -> install(installed), waiting, null);
        asClient(() -> uninstall(deleted), waiting, null);

        String ok = "installed " + PKG + " 1 success";
        assertEquals(Arrays.asList(ok, "deleted " + PKG + " 1 deleted", "installed " + PKG + " -1 fail",
                "deleted " + PKG + " -1 fail"), heard);
        // Every wait has been settled, so no entry remains in the flag map.
        assertTrue(SdkApiServices.resultFlagMap.isEmpty());
        // The first activity started during the test is PKG's Main component.
        assertEquals(new ComponentName(PKG, PKG + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void launcherAppEnableKeepAliveBackupAndRestore() throws Exception {
        on("A90Z");
        assertTrue(system.setLauncherApp_Api(PKG, PKG + ".Main"));
        assertTrue(system.switchAppEnable_Api(PKG, false));
        assertFalse(system.isForeground_Api(PKG));
        assertEquals(Collections.emptyList(), system.getUndeletableAppList_Api());
        assertTrue(system.addToKeepAliveList_Api("com.demo.a"));
        assertTrue(system.addToKeepAliveList_Api("com.demo.b"));
        assertTrue(system.deleteFromKeepAliveList_Api("com.demo.a"));
        // After adding a and b and deleting a, only b remains.
        assertEquals(Collections.singletonList("com.demo.b"), system.getKeepAliveList_Api());
        assertTrue(systemApp.names().containsAll(Arrays.asList("setLauncherApp", "switchAppEnable", "isForeground",
                "getUndeletableAppList")));
        // The type is stored in SystemApi's static state. tearDown sets it back to false.
        system.setApplicationType_Api(true);
        assertTrue(SystemApi.getApplicationType_Api());
        // backup and restore are not offered by the terminal's API (SystemApi answers 1)
        assertEquals(1, system.BackUpByPackage_Api(Collections.singletonList(PKG), "/sdcard/backup"));
        assertEquals(1, system.RestoreDatda_Api("/sdcard/backup"));

        on("A90S");
        // The A90S offers neither setting: the setters give false and the keep-alive list is null.
        assertFalse(system.setLauncherApp_Api(PKG, PKG + ".Main"));
        assertFalse(system.addToKeepAliveList_Api("com.demo.a"));
        assertNull(system.getKeepAliveList_Api());
    }

    @Test
    public void settingsAndPolicySwitches() throws Exception {
        on("A90Z");
        assertTrue(system.SetBluetoothEnable_Api(true));
        assertTrue(system.SetWifiAddNetworkEnable_Api(false));
        assertTrue(system.SetAdbEnable_Api(true));
        assertTrue(system.setAdbEnable_Api(false));
        assertTrue(system.SetOtgEnable_Api(true));
        assertTrue(system.SetSetScreenOffTimeout_Api(30000));
        assertTrue(system.switchGPS_Api(true));
        assertTrue(system.setDataEnabled_Api(true));
        assertTrue(system.switchChargeOnRS232_Api(true));
        assertTrue(system.setTethering_Api(true, "shop-ap", "secret12"));
        assertTrue(system.setLockScreenMode_Api(2, "1234", "year"));
        assertTrue(system.setTrustedBluetoothMAC_Api("00:11:22:33:44:55"));
        // Unlike the boolean setters, the signature check and the password setters return 1 on
        // success.
        assertEquals(1, system.setSgnCheckEnable_Api(true, "sign-pwd"));
        assertEquals(1, system.setSettingsPWD_Api("8642"));
        assertEquals("8642", system.getSettingsPWD_Api());
        assertEquals(1, system.setAdminPassword_Api("admin9"));
        assertEquals("admin9", system.getAdminPassword_Api());
        assertTrue(system.setResumeRechargeValue_Api("80,95"));
        assertEquals("80,95", system.getResumeRechargeValue_Api());
        assertTrue(system.setSubscriptionEnabled_Api(1, true));
        assertTrue(system.isSubscriptionEnabled_Api(1));
        // Subscription 1 was enabled above and slot 0 was not.
        assertFalse(system.isSubscriptionEnabled_Api(0));
        assertTrue(system.isSlotEmpty_Api(0));
        assertTrue(system.switchDefaultDataSIM_Api());
        systemApp.answers.put("getDefaultDataSIM", a -> "SIM2");
        assertEquals("SIM2", system.getDefaultDataSIM_Api());
        system.setDefaultDataSubId_Api(1);
        system.RemoteLock_Api();
        system.RemoteUnLock_Api();
        system.disableSDCard(true);
        Bundle keys = new Bundle();
        keys.putBoolean("HOMEKEY", true);
        keys.putBoolean("FUNCTIONKEY", true);
        // HOMEKEY and FUNCTIONKEY together reach the system app as disableHome, disableStatusbar
        // and disableMenu.
        assertTrue(system.setSystemFunction(keys));
        assertTrue(systemApp.names().containsAll(Arrays.asList("setBluetoothEnable", "setWifiAddNetworkEnable",
                "setAdbEnable", "setOtgEnable", "setScreenOffTimeout", "switchGPS", "setDataEnabled",
                "switchChargeOnRS232", "setTethering", "setLockScreenMode", "setTrustedBluetoothMAC",
                "setSgnCheckEnable", "setDefaultDataSubId", "lockDevice", "unlockDevice", "disableSDCard",
                "disableHome", "disableStatusbar", "disableMenu")));
        // no gate on this terminal
        assertEquals(-1, system.GateOpen_Api());
        assertEquals(-1, system.GateClose_Api());

        // A90S: the keys by broadcast (home and recent apps on, status bar off); no other switch
        on("A90S");
        assertTrue(system.setSystemFunction(keys));
        Intent home = lastBroadcast("android.intent.action.DISABLE_KEYCODE");
        assertEquals(KeyEvent.KEYCODE_HOME, home.getIntExtra("keycode", 0));
        // The home key's state is 0.
        assertEquals(0, home.getIntExtra("state", -1));
        assertFalse(lastBroadcast("com.android.action.STATUSBAR_SWITCH_STATE").getBooleanExtra("enable", true));
        assertFalse(lastBroadcast("android.intent.action.DISABLE_RECENT_APPS").getBooleanExtra("disable_recent", true));
        assertFalse(system.SetBluetoothEnable_Api(true));
        // On the A90S the settings password setter gives 0 and the getter gives "".
        assertEquals(0, system.setSettingsPWD_Api("8642"));
        assertEquals("", system.getSettingsPWD_Api());
    }

    @Test
    public void secureStorage() throws Exception {
        on("A90Z");
        byte[] nv = new byte[256];
        // The arguments are offset, data and length. The write copies into a 256-byte NV image.
        CloudposHook.ANSWERS.put("writeNvRamFile", a -> {
            System.arraycopy(a[1], 0, nv, (Integer) a[0], (Integer) a[2]);
            return 0;
        });
        // The read answers with the length it copied.
        CloudposHook.ANSWERS.put("readNvRamFile", a -> {
            System.arraycopy(nv, (Integer) a[0], a[1], 0, (Integer) a[2]);
            return a[2];
        });
        Map<String, byte[]> se = new LinkedHashMap<>();
        CloudposHook.ANSWERS.put("writeFileToSE", a -> {
            // The file is stored trimmed to the given length, so its length later equals what was
            // written.
            se.put((String) a[0], Arrays.copyOf((byte[]) a[1], (Integer) a[2]));
            return a[2];
        });
        // datalen bytes from dataoffset on, and the file's length
        CloudposHook.ANSWERS.put("readFileFromSE", a -> {
            byte[] file = se.get(a[0]);
            System.arraycopy(file, (Integer) a[3], a[1], 0, (Integer) a[2]);
            return file.length;
        });
        CloudposHook.ANSWERS.put("getFileListInSe", a -> {
            // Each name goes into its own 16-byte slot. The answer is 16 times the number of
            // files, from which the handler can count entries.
            int i = 0;
            for (String name : se.keySet()) {
                System.arraycopy(name.getBytes(), 0, a[0], 16 * i++, name.length());
            }
            return 16 * i;
        });
        CloudposHook.ANSWERS.put("deleteFileInSe", a -> se.remove(a[0]) == null ? -1 : 0);
        byte[] flash = new byte[8192];
        // For flash, the arguments are offset, length and data, in a different order from NV RAM.
        CloudposHook.ANSWERS.put("writeFlashDataToSe", a -> {
            System.arraycopy(a[2], 0, flash, (Integer) a[0], (Integer) a[1]);
            return a[1];
        });
        CloudposHook.ANSWERS.put("readFlashDataFromSe", a -> {
            System.arraycopy(flash, (Integer) a[0], a[2], 0, (Integer) a[1]);
            return a[1];
        });
        CloudposHook.ANSWERS.put("deleteFlashDataInSe", a -> {
            // Erasing fills the range with 0xFF, which the read-back below expects.
            Arrays.fill(flash, (Integer) a[0], (Integer) a[0] + (Integer) a[1], (byte) 0xFF);
            return a[1];
        });
        byte[] id = new byte[128];
        CloudposHook.ANSWERS.put("writeSmartposIDCode", a -> {
            System.arraycopy(a[0], 0, id, 0, 128);
            return 0;
        });
        CloudposHook.ANSWERS.put("readSmartposIDCode", a -> {
            System.arraycopy(id, 0, a[0], 0, 128);
            return 128;
        });
        byte[] ruCert = {0x30, 0x03, 0x02, 0x01, 0x07};
        CloudposHook.ANSWERS.put("readRuCert", a -> {
            // Only the name "ru01", read with the given length, has a certificate. Any other name
            // answers 0.
            if (!"ru01".equals(new String((byte[]) a[0], 0, (Integer) a[1]))) {
                return 0;
            }
            System.arraycopy(ruCert, 0, a[2], 0, ruCert.length);
            return ruCert.length;
        });

        byte[] record = "PIN-KEY-0123456789".getBytes();
        // Writes the first 8 bytes of the record at offset 16.
        assertEquals(0, system.writeNvRamFile_Api(16, record, 8));
        byte[] nvOut = new byte[8];
        assertEquals(8, system.readNvRamFile_Api(16, nvOut, 8));
        assertArrayEquals(Arrays.copyOf(record, 8), nvOut);
        // A 200-byte read from offset 0 is refused with -101. The 256-byte image could have held
        // it, so the refusal comes from the handler, not the device.
        assertEquals(-101, system.readNvRamFile_Api(0, new byte[200], 200));

        assertEquals(record.length, system.writeFileToSE_Api("keys.bin", record, record.length, 0));
        byte[] part = new byte[4];
        // The API takes (offset 2, length 4), while the device takes length before offset. Getting
        // record bytes 2 to 5 proves the handler swaps them, and the result is the whole file's
        // length, 18.
        assertEquals(record.length, system.readFileFromSE_Api("keys.bin", part, 2, 4));
        assertArrayEquals(Arrays.copyOfRange(record, 2, 6), part);
        List<String> names = new ArrayList<>();
        // The answer is the number of names, here 1, and the names are added to the given list.
        assertEquals(1, system.getFileListInSe_Api(names));
        assertEquals(Collections.singletonList("keys.bin"), names);
        assertEquals(0, system.deleteFileInSe_Api("keys.bin"));
        // The same list comes back empty after the delete, so the handler clears it before filling
        // it.
        assertEquals(0, system.getFileListInSe_Api(names));
        assertTrue(names.isEmpty());

        assertEquals(record.length, system.writeFlashData_Api(4096, record));
        byte[] flashOut = new byte[record.length];
        assertEquals(record.length, system.readFlashData_Api(4096, flashOut));
        assertArrayEquals(record, flashOut);
        assertEquals(record.length, system.deleteFlashData_Api(4096, record.length));
        system.readFlashData_Api(4096, flashOut);
        byte[] erased = new byte[record.length];
        Arrays.fill(erased, (byte) 0xFF);
        assertArrayEquals(erased, flashOut);

        // the system app keeps an RSA key on Android 10 (SDK 29) only
        byte[] rsa = Arrays.copyOf(record, 40);
        assertFalse(system.writeRsaKey_Api(rsa));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only inside this try, and the finally block restores it for every
        // later test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            assertTrue(system.writeRsaKey_Api(rsa));
            byte[] rsaOut = new byte[64];
            assertEquals(40, system.readRsaKey_Api(rsaOut));
            assertArrayEquals(rsa, Arrays.copyOf(rsaOut, 40));
            assertTrue(system.deleteRsakey_Api());
            // After the delete the key reads back as 0 bytes.
            assertEquals(0, system.readRsaKey_Api(rsaOut));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        byte[] posId = new byte[128];
        Arrays.fill(posId, (byte) 0x5A);
        assertEquals(0, system.setSmartPosID(posId));
        byte[] posIdOut = new byte[128];
        assertEquals(128, system.getSmartPosID(posIdOut));
        assertArrayEquals(posId, posIdOut);
        assertArrayEquals(ruCert, system.readRuCert_Api("ru01"));

        // A90S: no secure storage behind its SDK
        on("A90S");
        assertEquals(-1, system.writeNvRamFile_Api(16, record, 8));
        assertEquals(-1, system.writeFileToSE_Api("keys.bin", record, record.length, 0));
        assertEquals(-1, system.readFileFromSE_Api("keys.bin", part, 2, 4));
        assertEquals(-1, system.readFlashData_Api(4096, flashOut));
        assertFalse(system.writeRsaKey_Api(rsa));
        // GetSmartPosID gives -2 on the A90S, where the other storage calls give -1 or false.
        assertEquals(-2, system.getSmartPosID(posIdOut));
    }

    @Test
    public void rebootPowerOffAndFactoryReset() throws Exception {
        on("A90Z");
        system.SystemReboot_Api();
        system.SystemPowerOff_Api();
        system.RestoreFactory_Api(false);
        system.systemRecovery();
        // On the A90Z each call reaches the system app under its own method name.
        assertTrue(systemApp.names().containsAll(Arrays.asList("reboot", "shutDown", "resetFactory", "RecoverSystem")));

        // A90S: the reboot by broadcast; power off and factory reset are not offered
        on("A90S");
        system.SystemReboot_Api();
        assertNotNull(lastBroadcast("com.android.settings.action.REBOOT"));
    }

    @Test
    public void mainLogScreenshotAndHardwareIntents() throws Exception {
        on("A90Z");
        systemApp.answers.put("getScreenShot", a -> "/sdcard/screen/0001.png");
        assertTrue(system.catchMainLog_Api("/sdcard/logs"));
        assertTrue(system.stopCatch_Api());
        assertEquals("/sdcard/screen/0001.png", system.getScreenShot_Api());
        assertTrue(systemApp.names().containsAll(Arrays.asList("catchMainLog", "stopCatch", "getScreenShot")));
        // On the A90Z the two hardware intents are fixed; on the A90S both are null.
        Intent detection = system.getSysgHWDetectionIntent();
        assertEquals("com.android.settings.DETECTION_SETTINGS", detection.getAction());
        assertEquals("com.android.settings", detection.getPackage());
        Intent maintain = system.getSysHWMaintainIntent();
        assertEquals(Intent.ACTION_MAIN, maintain.getAction());
        assertEquals(new ComponentName("com.meig.validationtools", "com.meig.validationtools.VolidationToolsMainActivity"),
                maintain.getComponent());

        on("A90S");
        assertFalse(system.catchMainLog_Api("/sdcard/logs"));
        assertNull(system.getSysgHWDetectionIntent());
        assertNull(system.getSysHWMaintainIntent());
    }

    @Test
    public void permissionSwitch() throws Exception {
        // With validation on, handler getters check the caller's permission, so the PICC handler
        // needs the RF reader permission.
        system.validatePermission(true);
        try {
            engine.getPiccHandler();
            fail();
        } catch (SecurityException expected) {
        }
        shadowOf(app).grantPermissions("smartpos.deviceservice.permission.RFReader");
        assertNotNull(engine.getPiccHandler());
        // With validation off, the printer handler is returned without its permission being
        // granted.
        system.validatePermission(false);
        assertNotNull(engine.getPrinterHandler());
    }

    @Test
    public void otaLogRequestsListOnlyTheAppsFolders() throws Exception {
        // A path inside the app, "files", gets one answer. "/" and "../.." get none, so requests
        // outside the app's folders go unanswered.
        List<Intent> answers = otaListing("files");
        assertEquals(1, answers.size());
        assertEquals("F", answers.get(0).getStringExtra("type"));
        assertTrue(otaListing("/").isEmpty());
        assertTrue(otaListing("../..").isEmpty());
    }

    /** The OTA app's file-list request for path, as it sends it; gives the answers broadcast back. */
    private List<Intent> otaListing(String path) throws Exception {
        // the log folder as FileSer took it when first loaded
        String log = ReflectionHelpers.getStaticField(Class.forName("com.melmerio.trans.api.FileSer"), "PATH_LOG");
        // The request is a JSON file named after the package in the log folder. The broadcast
        // carries only the package name.
        File req = new File(log, app.getPackageName() + ".req.bin");
        req.getParentFile().mkdirs();
        Files.write(req.toPath(), ("{\"type\":\"F\",\"id\":\"7\",\"body\":\"" + path + "\"}").getBytes());
        // The old broadcasts are cleared, so only the answers to this request are counted.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("com.melmerio.ota.app.log").putExtra("pkg", app.getPackageName()));
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> answers = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.melmerio.ota.app.done".equals(i.getAction())) {
                answers.add(i);
            }
        }
        return answers;
    }

    /**
     * Calls the handler as a client does, from a binder thread, and runs the main looper while the
     * call waits; once ready holds, the terminal's answer (result) is broadcast, once.
     */
    private <T> T asClient(Callable<T> call, BooleanSupplier ready, Intent result) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The call runs on its own thread, because it blocks until the main looper, idled here on
        // the test thread, delivers a connection or broadcast.
        new Thread(task).start();
        long end = System.currentTimeMillis() + 10000;
        while (!task.isDone()) {
            // The test fails if the call is still waiting after 10 seconds.
            assertTrue("the call still waits", System.currentTimeMillis() < end);
            if (result != null && ready.getAsBoolean()) {
                app.sendBroadcast(result);
                // The result is set to null, so the answer is broadcast exactly once.
                result = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    private Void install(IApkInstallResultAIDL result) throws Exception {
        system.silentInstallApk_Api(APK, PKG, result);
        return null;
    }

    private Void uninstall(IApkUnInstallResultAIDL result) throws Exception {
        system.silentUnInstallApk_Api(PKG, result);
        return null;
    }

    /** The terminal's answer to the base watch: the handset put on ("add") or taken off the base. */
    private void baseReply(String state) {
        app.sendBroadcast(new Intent("cn.tormerix.base.facilities.reply").putExtra("usb0_state", state));
        // The broadcast is delivered at once, so the next IsHandleOnBase_Api call sees the new
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast(String action) {
        // Idles first so that pending broadcasts are recorded. Returns the latest one with the
        // action, or null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** A self-signed X.509 v3 certificate with the given serial number, DER-encoded. */
    private static byte[] certificate(BigInteger serial) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Terminal Root");
        Date now = new Date();
        // The certificate is self-issued, so issuer and subject are the same name. It is valid for
        // one day (86400000 ms) from now.
        return new JcaX509v3CertificateBuilder(name, serial, now, new Date(now.getTime() + 86400000L), name,
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))
                .getEncoded();
    }
}
