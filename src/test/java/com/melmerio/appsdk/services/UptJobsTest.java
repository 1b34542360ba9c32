/*
 * Runs the UPT handler, reached through the bound SDK service, against a scripted UPT service app,
 * and checks that each handler call returns the app's answer and passes its arguments on. Each
 * test starts the service and wraps the app in StandInTap. It sets Build.DISPLAY and reopens the
 * UPT link before the test runs, and tearDown undoes each of these steps. Tests script answers by
 * remote method name in uptApp.answers before the handler call that reads them. They then read the
 * recorded calls back as "name[args]" strings through uptApp.calls.
 */
package com.melmerio.appsdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import cn.com.lornelix.TerminalApps;

import com.melmerio.appsdk.api.interfaces.OnUptSensorOnChangListener;
import com.melmerio.appsdk.api.upt.UptHandler;
import com.vt.uptservice.IUptManager;
import com.vt.uptservice.UptService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The unattended terminal's jobs through the service: the UPT service app (its stand-in, with the
 * answers a test needs scripted) on a terminal whose ROM names itself UPT.
 */
@RunWith(RobolectricTestRunner.class)
public class UptJobsTest {

    /**
     * Captured before setUp overwrites the static field, so tearDown can restore it and later
     * tests in the same JVM do not see the UPT display string.
     */
    private final String display = Build.DISPLAY;
    private ServiceController<SdkApiServices> service;
    private UptHandler upt;
    private StandInTap uptApp;

    @Before
    public void setUp() throws Exception {
        service = ServiceHost.start();
        uptApp = StandInTap.over(RuntimeEnvironment.getApplication(), TerminalApps.UPT, UptService.class,
                IUptManager.class);
        upt = ServiceHost.bind(service.get()).getUptHandler();
        // Set before initUpt_Api, so the link opens while the terminal reports this display
        // string.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A90Z-upt-1.0");
        // A UPT link an earlier client left open is closed first, so that this one binds anew.
        upt.closeUpt();
        upt.initUpt_Api();
    }

    @After
    public void tearDown() throws Exception {
        // The listener is dropped before the link closes, and the service is destroyed last
        // because the handler was obtained through it.
        upt.unregisterUptSensorOnChangListener_Api();
        upt.closeUpt();
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        service.destroy();
    }

    @Test
    public void initInformationFirmwareAndClose() throws Exception {
        // Each answer is a lambda over the call's argument array, keyed by the app's method name.
        uptApp.answers.put("getSn", a -> "UPT0000017");
        uptApp.answers.put("getVosVersion", a -> "VOS-2.1.0");
        uptApp.answers.put("getBootVersion", a -> "BOOT-1.4");
        uptApp.answers.put("getConnectedUptName", a -> "UPT-K2");
        uptApp.answers.put("getConnectedState", a -> 2);
        assertEquals("UPT0000017", upt.getSn_Api());
        assertEquals("VOS-2.1.0", upt.getVosVersion_Api());
        assertEquals("BOOT-1.4", upt.getBootVersion_Api());
        assertEquals("UPT-K2", upt.getConnectedUptName_Api());
        assertEquals(2, upt.getConnectedState_Api());
        upt.updateFw_Api("/sdcard/upt/fw-2.2.bin");
        // The firmware path reaches the app unchanged, and the call is recorded as the method name
        // plus its bracketed arguments.
        assertEquals(Collections.singletonList("updateFw[/sdcard/upt/fw-2.2.bin]"), uptApp.calls("updateFw"));

        // Once the link is closed, calls no longer reach the app: getters return null and int
        // calls return -2.
        upt.closeUpt();
        assertNull(upt.getSn_Api());
        assertEquals(-2, upt.setICLEDAlwaysOn_Api());
    }

    @Test
    public void pwmGpioSlotLedAndMdb() throws Exception {
        assertEquals(0, upt.setPwmOutputPulseDuration_Api((byte) 1, 500, (byte) 50, 10000));
        assertEquals(0, upt.setPwmOutputPulseCount_Api((byte) 0, 20, (byte) 25, 40));
        // Channel 2 here, and a count of 50001 on the next line, are rejected with -3 and never
        // reach the app. That is why exactly one call of each kind is recorded.
        assertEquals(-3, upt.setPwmOutputPulseDuration_Api((byte) 2, 500, (byte) 50, 10000));
        assertEquals(-3, upt.setPwmOutputPulseCount_Api((byte) 0, 50001, (byte) 25, 40));
        assertEquals(Arrays.asList("setPwmOutputPulseDuration[1, 500, 50, 10000]"),
                uptApp.calls("setPwmOutputPulseDuration"));
        assertEquals(Arrays.asList("setPwmOutputPulseCount[0, 20, 25, 40]"), uptApp.calls("setPwmOutputPulseCount"));

        uptApp.answers.put("getGPIOInput2State", a -> 1);
        assertEquals(1, upt.getGPIOInput2State_Api());
        assertEquals(0, upt.setGPIOOutput1State_Api((byte) 1));
        assertEquals(Collections.singletonList("setGPIOOutput1State[1]"), uptApp.calls("setGPIOOutput1State"));
        assertEquals(0, upt.setICLEDFlashes_Api());
        // An app result of 5 reaches the caller as -1, while an unscripted call such as
        // setICLEDFlashes gives 0.
        uptApp.answers.put("setICLEDTurnOff", a -> 5);
        assertEquals(-1, upt.setICLEDTurnOff_Api());

        assertEquals(0, upt.openMDBMasterMode_Api());
        assertEquals(0, upt.sendDataMDBMasterMode_Api(new byte[] {0x08, 0x0b}));
        uptApp.answers.put("mdbMasterReadData", a -> new byte[] {0x00, 0x13});
        assertArrayEquals(new byte[] {0x00, 0x13}, upt.readMDBMasterData_Api());
        upt.clearMDBMasterDataBuffer_Api();
        assertEquals(0, upt.closeMDBMasterMode_Api());
        assertEquals(0, upt.mdbSlaveSetAddress_Api((byte) 0x30));
        // mdbSlaveGetAddress is not scripted, yet it reads back the 0x30 set just before.
        assertEquals(0x30, upt.mdbSlaveGetAddress_Api());
        // Byte arrays are recorded in decimal, so 0x08, 0x0b appears as [8, 11].
        assertEquals(Collections.singletonList("mdbMasterSendData[[8, 11]]"), uptApp.calls("mdbMasterSendData"));
        assertEquals(Collections.singletonList("mdbMasterDataBufferClear[]"), uptApp.calls("mdbMasterDataBufferClear"));
    }

    @Test
    public void sensorsSamSlotsAndCameraScan() throws Exception {
        // A copy-on-write list lets the polling loop below read the list while callbacks may add
        // to it from another thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        uptApp.answers.put("receiveProximitySensorOperate", a -> 0);
        uptApp.answers.put("receiveProximitySensorValue", a -> 35);
        uptApp.answers.put("receiveLightSensorValue", a -> 120);
        assertEquals(0, upt.setProximitySensorThreshold_Api(40));
        assertEquals(0, upt.setLightSensorThreshold_Api(200));
        upt.registerUptSensorOnChangListener_Api(new OnUptSensorOnChangListener.Stub() {
            @Override
            public void onProximitySensorChanged(int status) {
                heard.add("proximity " + status);
            }

            @Override
            public void onLightSensorChanged(int status) {
                heard.add("light " + status);
            }
        });
        // Polls every 20 ms for up to 3000 ms for two events. Only one is expected, so the loop
        // normally runs the full time, and a stray second event would fail the assert.
        long end = System.currentTimeMillis() + 3000;
        while (heard.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("proximity 0"), heard); // the light stays 120: no change
        upt.unregisterUptSensorOnChangListener_Api();

        byte[] atr = {0x3b, 0x02, 0x14, 0x50};
        uptApp.answers.put("samCardGetMaxNum", a -> 2);
        uptApp.answers.put("samCardPowerOn", a -> atr);
        uptApp.answers.put("samCardReset", a -> atr);
        // GET CHALLENGE: Le random bytes, then 90 00.
        uptApp.answers.put("samCardSendAPDU", a -> {
            // a[0] is the slot and a[1] the APDU, whose fifth byte is Le. For 00 84 00 00 04, Le
            // is 4, so the answer is 6 bytes: four 0x5a, then 0x90, with the last byte left at
            // 0x00.
            byte[] apdu = (byte[]) a[1];
            byte[] answer = new byte[apdu[4] + 2];
            Arrays.fill(answer, 0, apdu[4], (byte) 0x5a);
            answer[apdu[4]] = (byte) 0x90;
            return answer;
        });
        assertEquals(2, upt.samCardGetMaxNum_Api());
        assertEquals(0, upt.samCardOpen_Api((byte) 1));
        assertArrayEquals(atr, upt.samCardPowerOn_Api((byte) 1));
        assertEquals(0, upt.samCardSetComSpeed_Api((byte) 1, (byte) 0x96));
        assertEquals(0, upt.samCardEnableAutoReply_Api((byte) 1, true));
        assertArrayEquals(new byte[] {0x5a, 0x5a, 0x5a, 0x5a, (byte) 0x90, 0x00},
                upt.samCardSendAPDU_Api((byte) 1, new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x04}));
        assertArrayEquals(atr, upt.samCardReset_Api((byte) 1, (byte) 3));
        assertEquals(0, upt.samCardPowerOff_Api((byte) 1));
        assertEquals(0, upt.samCardClose_Api((byte) 1));
        // Both the slot and the reset argument 3 reach the app.
        assertEquals(Collections.singletonList("samCardReset[1, 3]"), uptApp.calls("samCardReset"));

        uptApp.answers.put("startScan", a -> "6901234567892".getBytes());
        assertEquals(0, upt.openCamera_Api(true));
        // The scan bytes come back as the app returned them and are decoded with the default
        // charset.
        assertEquals("6901234567892", new String(upt.startScan_Api(3000)));
        assertEquals(0, upt.closeCamera_Api());
        assertEquals(Collections.singletonList("openCamera[true]"), uptApp.calls("openCamera"));
        assertEquals(Collections.singletonList("startScan[3000]"), uptApp.calls("startScan"));
    }
}
