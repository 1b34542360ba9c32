/*
 * Each test starts and binds the SDK service, then reads or sets device information through the
 * engine's DevinformHandler while PosType.model names the terminal. For the A90Z the expected
 * values are planted first: Build fields through Robolectric shadows, the SIM serial on the
 * service's TelephonyManager, the IMSI through a bound system-app service, and the remaining
 * answers in CloudposHook.ANSWERS. The tests then switch the model to A90S in mid-test and fetch
 * the handler again, so one started service answers for both models. setUp empties PosManager's
 * cached device information before starting. tearDown puts back the static model and Build.DISPLAY
 * and empties the scripted answers.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.epochMillis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.com.lornelix.CloudposHook;
import cn.com.lornelix.PosManager;
import cn.com.lornelix.TerminalApps;
import cn.com.systemserverapp.SystemAppService;
import cn.com.systemserverapp.ISystemAppAidlInterface;

import com.melmerio.appsdk.api.devinform.DevinformHandler;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.trans.api.constants.PosType;
import com.pos.sdk.accessory.PosAccessoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device information handler's jobs as a client app runs them: the service started and bound
 * as the start does, each call through SdkApiEngine's DevinformHandler; the A90Z answers through the
 * cloudpos stand-in, Android and the system server app (its IMSI), the A90S through its SDK's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DevinformJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current model and Build.DISPLAY are saved because the tests overwrite both static
     * fields; without tearDown restoring them they would carry over into later tests.
     */
    private final String model = PosType.model;
    private final String display = Build.DISPLAY;
    private ServiceController<SdkApiServices> controller;
    private SdkApiEngine engine;

    @Before
    public void setUp() {
        // a fresh terminal process: the device information is made with this service's context
        ReflectionHelpers.setField(PosManager.create(), "mDevInfo", null);
        // The service is started before it is bound, because bind takes the started service
        // instance from the controller.
        controller = ServiceHost.start();
        engine = ServiceHost.bind(controller.get());
    }

    @After
    public void tearDown() {
        PosType.model = model;
        controller.destroy();
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        // Emptying ANSWERS keeps one test's scripted native results from answering another test's
        // calls.
        CloudposHook.ANSWERS.clear();
    }

    @Test
    public void serialModelManufacturerImsiIccidVersionsTusnAndSeTime() throws Exception {
        PosType.model = "A90Z";
        // A service is bound in for the system app whose getSubscriberId returns this value, so
        // the IMSI asserted below can only come through that binding.
        StandInTap.over(app, TerminalApps.SYSTEM_APP, SystemAppService.class, ISystemAppAidlInterface.class)
                .answers.put("getSubscriberId", a -> "460019876543210");
        ShadowBuild.setSerial("N7770002");
        ShadowBuild.setManufacturer("Lornelix");
        ShadowBuild.setVersionRelease("13");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A90Z-ROM-2.3");
        // READ_PHONE_STATE is granted because the ICCID is read through TelephonyManager, which
        // needs that permission.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // The SIM serial is set on the service's own TelephonyManager, since the device
        // information is built with the service's context.
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSimSerialNumber("89860098765432109876");
        // The answer carries spaces on both sides; the hardware-version assert expects "HW-3.1",
        // so the handler trims this value.
        CloudposHook.ANSWERS.put("devInfoGetHardVersion", CloudposHook.text(" HW-3.1 "));
        CloudposHook.ANSWERS.put("devInfoGetVosVersion", CloudposHook.text("VOS-2.0.4"));
        CloudposHook.ANSWERS.put("devInfoGetTUSN", CloudposHook.text("000014N7770002"));
        CloudposHook.ANSWERS.put("devInfoGetSeTime", a -> 1700000000L);

        DevinformHandler dev = engine.getDevinformHandler();
        assertEquals("N7770002", dev.DevInfoGetSerialNo_Api());
        assertEquals("A90Z", dev.DevInfoGetModel_Api());
        assertEquals("Lornelix", dev.DevInfoGetManufacture_Api());
        assertEquals("460019876543210", dev.DevInfoGetIMSI_Api());
        assertEquals("89860098765432109876", dev.DevInfoGetICCID_Api());
        // The ROM and firmware versions both equal the Build.DISPLAY value set above, so on the
        // A90Z both come from that one field.
        assertEquals("A90Z-ROM-2.3", dev.DevInfoGetROMVerion_Api());
        assertEquals("A90Z-ROM-2.3", dev.DevInfoGetFirmwareVersion_Api());
        assertEquals("HW-3.1", dev.DevInfoGetHardwareVersion_Api());
        assertEquals("13", dev.DevInfoGetAndroidOSVersion_Api());
        // the kernel version comes from /system/bin/cat /proc/version, which the host lacks
        assertEquals("", dev.DevInfoGetAndroidKernelVersion_Api());
        assertEquals("VOS-2.0.4", dev.DevInfogetSafeModuleVersion_Api());
        assertEquals("000014N7770002", dev.DevInfoGetTUSN_Api());
        assertEquals(1700000000L, dev.DevInfoGetSETime_Api());

        // A90S: what its SDK reports; no model, manufacturer, SIM, ROM, safe module, TUSN or SE time
        PosType.model = "A90S";
        // The handler is fetched again after the model change, and each expected value is taken
        // from the SDK's getVersion call, so the asserts hold whatever strings that SDK returns.
        dev = engine.getDevinformHandler();
        PosAccessoryManager sdk = PosAccessoryManager.getDefault();
        assertEquals(sdk.getVersion(6), dev.DevInfoGetSerialNo_Api());
        assertEquals(sdk.getVersion(3), dev.DevInfoGetAndroidOSVersion_Api());
        assertEquals(sdk.getVersion(9), dev.DevInfoGetAndroidKernelVersion_Api());
        assertEquals(sdk.getVersion(1), dev.DevInfoGetFirmwareVersion_Api());
        assertEquals(sdk.getVersion(4), dev.DevInfoGetHardwareVersion_Api());
        assertNull(dev.DevInfoGetModel_Api());
        assertNull(dev.DevInfoGetManufacture_Api());
        assertNull(dev.DevInfoGetIMSI_Api());
        assertNull(dev.DevInfoGetICCID_Api());
        assertNull(dev.DevInfoGetROMVerion_Api());
        assertNull(dev.DevInfogetSafeModuleVersion_Api());
        assertNull(dev.DevInfoGetTUSN_Api());
        // Where the string queries give null on the A90S, the SE time gives -1.
        assertEquals(-1L, dev.DevInfoGetSETime_Api());
    }

    @Test
    public void setDateAndTime() throws Exception {
        PosType.model = "A90Z";
        List<Long> set = new ArrayList<>();
        // ArrayList.add returns true, so the answer records each millisecond value that reaches
        // the device and reports 1; the list therefore holds exactly the calls that got past the
        // handler's checks.
        CloudposHook.ANSWERS.put("devInfoUpdateSysTime", a -> set.add((Long) a[0]) ? 1 : 0);
        DevinformHandler dev = engine.getDevinformHandler();
        // 20240229 is a real leap day and 123456 reads as 12:34:56, so this call is passed to the
        // device.
        assertTrue(dev.DevInfoUpdateSystemTime_Api("20240229", "123456"));
        // not a date, a year after 2037, not a time: refused before the device
        assertFalse(dev.DevInfoUpdateSystemTime_Api("20240230", "000000"));
        assertFalse(dev.DevInfoUpdateSystemTime_Api("20380101", "000000"));
        assertFalse(dev.DevInfoUpdateSystemTime_Api("20240101", "246000"));
        // Only the leap-day call reached the device, as the single value JobTests.epochMillis
        // gives for 2024-02-29 12:34:56.
        assertEquals(Collections.singletonList(epochMillis(2024, 2, 29, 12, 34, 56)), set);

        PosType.model = "A90S";
        // On the A90S the call fails without reaching the scripted answer, so the list still holds
        // one value.
        assertFalse(engine.getDevinformHandler().DevInfoUpdateSystemTime_Api("20240229", "123456"));
        assertEquals(1, set.size());
    }
}
