/*
 * Drives the tax module, dock LEDs, NL scan engine, Wi-Fi probe and ScanEx handlers through a
 * service started per model. Device replies are scripted in the static CloudposHook.ANSWERS map,
 * keyed by native method name. start destroys any earlier service before setting the model, so one
 * test can compare A90Z with A90S. Several jobs answer on background threads, so heard is a
 * copy-on-write list and tests poll it until a 3-second deadline.
 */
package com.melmerio.appsdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import cn.com.lornelix.CloudposHook;
import cn.com.lornelix.PosManager;

import com.melmerio.appsdk.api.NLDeviceScan.NLDeviceScanHandler;
import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.dockled.dockledHandler;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.appsdk.api.interfaces.ISwitchCallback;
import com.melmerio.appsdk.api.interfaces.ITaskCallback;
import com.melmerio.appsdk.api.interfaces.NLDataListenerResultAIDL;
import com.melmerio.appsdk.api.scanEx.ScanExHandler;
import com.melmerio.appsdk.api.taxcontrol.TaxControlHandle;
import com.melmerio.appsdk.api.wifiprobe.WIFIProbeHandler;
import com.melmerio.trans.api.constants.PosType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tax control module, dock LEDs, the NL scan engine, the Wi-Fi probe and ScanEx through the
 * service, on the device stand-in scripted per test.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private final String model = PosType.model;
    /**
     * Filled from callback threads as well as the test thread, hence the copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ServiceController<SdkApiServices> service;

    @After
    public void tearDown() {
        try {
            service.destroy();
        } finally {
            // The finally block clears the shared answers and restores the model even if destroy
            // throws.
            CloudposHook.ANSWERS.clear();
            PosType.model = model;
        }
    }

    private SdkApiEngine start(String terminal) throws Exception {
        // A second start in the same test replaces the service instead of leaving two running.
        if (service != null) {
            service.destroy();
        }
        PosType.model = terminal;
        service = ServiceHost.start();
        return ServiceHost.bind(service.get());
    }

    @Test
    public void theTaxControlModuleAnswersFrames() throws Exception {
        // The module answers a frame with the frame and 90 00.
        CloudposHook.ANSWERS.put("taxControlSend", a -> {
            // a[2] is the frame length. For n = 4 the frame is copied to a[1], 0x90 is written at
            // index 4, index 5 keeps the buffer's 0, and the reply length is 4 + 2 = 6.
            int n = (Integer) a[2];
            System.arraycopy(a[0], 0, a[1], 0, n);
            ((byte[]) a[1])[n] = (byte) 0x90;
            return n + 2;
        });
        TaxControlHandle tax = start("A90Z").getTaxControlHandle();
        assertEquals(0, tax.TaxControlOpendev_Api());
        byte[] frame = {0x02, 0x10, 0x01, 0x03};
        byte[] answer = new byte[32];
        assertEquals(6, tax.TaxControlSenddev_Api(frame, answer));
        assertArrayEquals(new byte[] {0x02, 0x10, 0x01, 0x03, (byte) 0x90, 0x00}, Arrays.copyOf(answer, 6));
        // A fresh buffer is passed, so only the returned length is checked here.
        assertEquals(6, tax.TaxControlSenddevWithTimeOut_Api(frame, new byte[32], 1000));
        // A module that does not answer in time.
        CloudposHook.ANSWERS.put("taxControlSend", a -> {
            try {
                // It sleeps 300 ms, past the 50 ms timeout, so the handler returns
                // RECEIVE_HEAD_TIMEOUT.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        });
        assertEquals(PosManager.RECEIVE_HEAD_TIMEOUT, tax.TaxControlSenddevWithTimeOut_Api(frame, answer, 50));
        assertEquals(0, tax.TaxControlClosedev_Api());
    }

    @Test
    public void theDockLedsTakeTheirCommands() throws Exception {
        List<String> opened = new CopyOnWriteArrayList<>();
        List<String> commands = new CopyOnWriteArrayList<>();
        // A flag the test flips to make later reads return nothing.
        boolean[] answers = {true};
        // The device path is recorded, and 3 is returned whatever add gives.
        CloudposHook.ANSWERS.put("usbSerialOpen", a -> opened.add((String) a[0]) ? 3 : 3);
        // The written command text is recorded, and the written length a[2] is returned either
        // way.
        CloudposHook.ANSWERS.put("usbSerialWrite1", a -> commands.add(new String((byte[]) a[1], 0, (Integer) a[2])) ? a[2] : a[2]);
        // The controller confirms with STX "ok" ETX.
        CloudposHook.ANSWERS.put("usbSerialRead1", a -> {
            if (!answers[0]) {
                return 0;
            }
            System.arraycopy(new byte[] {2, 'o', 'k', 3}, 0, a[1], 0, 4);
            return 4;
        });
        dockledHandler leds = start("A90Z").getdockledHandler();
        assertEquals(1, leds.DockledOn_Api(2));
        assertEquals(1, leds.DockledBlink_Api(1, 500, 200));
        assertEquals(1, leds.MultiDockledOn_Api(new int[] {1, 3}));
        assertEquals(1, leds.MultiDockledOff_Api(new int[] {3}));
        assertEquals(1, leds.DockledUSBSerialEnable_Api(true));
        assertEquals(1, leds.DockledReset_Api(10));
        // LED 5 is refused with -1 before any write, since the seven commands below hold nothing
        // for it.
        assertEquals(-1, leds.DockledOn_Api(5));
        answers[0] = false;
        // With no reply the job returns -3, yet its command "setled2=off" was still written.
        assertEquals(-3, leds.DockledOff_Api(2));
        // Each command is framed by bytes 2 and 3. Several LEDs are joined as "led1,led3", and the
        // blink and reset numbers appear exactly as passed.
        assertEquals(Arrays.asList("\2setled2=on\3", "\2setled1=blink,500,200\3", "\2setled1,led3=on\3",
                "\2setled3=off\3", "\2setusbsw=on\3", "\2setsystem=reset,10\3", "\2setled2=off\3"), commands);
        // Every one of the seven jobs opens the same serial device.
        assertEquals(Collections.nCopies(7, "/dev/ttyUSB1"), opened);
        // the reply may come in two reads
        int[] reads = {0};
        CloudposHook.ANSWERS.put("usbSerialRead1", a -> {
            // Each read hands over two bytes: first 2 and 'o', then 'k' and 3. The handler must
            // join the two reads to see the full reply.
            System.arraycopy(new byte[] {2, 'o', 'k', 3}, 2 * reads[0]++, a[1], 0, 2);
            return 2;
        });
        assertEquals(1, leds.DockledOn_Api(2));
    }

    @Test
    public void theNlScanEngineDeliversScansWithABeep() throws Exception {
        // Bytes the test writes here are returned by the next serialPortRead and then cleared; the
        // lock guards against the read running on another thread.
        ByteArrayOutputStream engine = new ByteArrayOutputStream();
        int[] port = {-1};
        // Records the port number asked for; a negative port gets null and any other gets 1. The
        // open below asks for port 2.
        CloudposHook.ANSWERS.put("serialPortOpen", a -> (port[0] = (Integer) a[0]) < 0 ? null : 1);
        CloudposHook.ANSWERS.put("serialPortRead", a -> {
            synchronized (engine) {
                byte[] all = engine.toByteArray();
                System.arraycopy(all, 0, a[0], 0, all.length);
                engine.reset();
                return all.length;
            }
        });
        NLDeviceScanHandler nl = start("A90Z").getNLDeviceScanHandler();
        nl.NLsetAudio_Api(true);
        nl.NLsetScanMode_Api(1);
        nl.NLOpen_Api(new NLDataListenerResultAIDL.Stub() {
            @Override
            public void actionRecv(byte[] buf, int len) {
                heard.add(new String(buf, 0, len));
            }
        });
        assertEquals(2, port[0]);
        nl.NLstartScan_Api();
        synchronized (engine) {
            // 14 bytes: a 13-digit code and a carriage return.
            engine.write("6901234567892\r".getBytes(), 0, 14);
        }
        // The service's mSoundPool field is read by reflection, and the test polls until the beep
        // resource is played or 3 s pass.
        SoundPool sounds = ReflectionHelpers.getField(service.get(), "mSoundPool");
        long end = System.currentTimeMillis() + 3000;
        while (!shadowOf(sounds).wasResourcePlayed(R.raw.nlbeep) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The scan is delivered unchanged, carriage return included.
        assertEquals(Arrays.asList("6901234567892\r"), heard);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.nlbeep));
        assertEquals(PosManager.SDK_VERSION, nl.NLGetSdkVersion_Api());
        // The engine's own command set is not in the project: no timeout, no information.
        assertFalse(nl.NLsetTimeOut_Api(5000));
        assertNull(nl.NLgetDeviceInformation_Api());
        nl.NLclose_Api();
    }

    @Test
    public void theWifiProbeSwitchesOnBothTerminals() throws Exception {
        ISwitchCallback switches = new ISwitchCallback.Stub() {
            @Override
            public void swich(int code, String msg) {
                heard.add(code + " " + msg);
            }
        };
        ITaskCallback records = new ITaskCallback.Stub() {
            @Override
            public void getWifiProbeCallback(String mac, String ssid, long timestamp) {
                heard.add(mac + " " + ssid + " " + timestamp);
            }
        };
        // getAndSet hands the text over once and null afterwards, so only one reading reaches the
        // probe.
        AtomicReference<String> seen = new AtomicReference<>("AA:BB:CC:DD:EE:FF,ShopWifi,1700000000000\nnoise");
        CloudposHook.ANSWERS.put("readProbeInfo", a -> seen.getAndSet(null));
        WIFIProbeHandler probe = start("A90Z").getWifiProbeHandler();
        probe.WifiProbeOpen_Api(switches);
        probe.WifiProbeRegister_Api(records);
        long end = System.currentTimeMillis() + 3000;
        // Waits for two entries: the open result and the one probe record.
        while (heard.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        probe.WifiProbeStartInfo_Api(switches);
        probe.WifiProbeCloseInfo_Api(switches);
        probe.WifiProbeUnregister_Api(records);
        // closeWifiProbe now returns -1, so the close reports failure.
        CloudposHook.ANSWERS.put("closeWifiProbe", a -> -1);
        probe.WifiProbeClose_Api(switches);
        // In call order: open gives -21001, the record arrives as MAC, SSID and timestamp, start
        // info gives 0, close info gives -21005, and close gives -21004 "failed". Unregister adds
        // nothing, and the "noise" line yields no record.
        assertEquals(Arrays.asList("-21001 success", "AA:BB:CC:DD:EE:FF ShopWifi 1700000000000", "0 success",
                "-21005 success", "-21004 failed"), heard);

        heard.clear();
        probe = start("A90S").getWifiProbeHandler();
        probe.WifiProbeOpen_Api(switches);
        // On A90S the open callback alone reports -21002.
        assertEquals(Arrays.asList("-21002 wifi probe not supported"), heard);
    }

    @Test
    public void scanExReadsACode() throws Exception {
        CloudposHook.ANSWERS.put("ScanGetDataEx_jni", a -> {
            byte[] code = "ABC-123".getBytes();
            // The 7 bytes of "ABC-123" are written into the caller's buffer, and 7 is the length
            // returned.
            System.arraycopy(code, 0, a[0], 0, code.length);
            return code.length;
        });
        ScanExHandler scan = start("A90Z").getScanExHandler();
        assertEquals(0, scan.ScanOpenEx_Api());
        byte[] data = new byte[32];
        assertEquals(7, scan.ScanGetDataEx_Api(data, 3000));
        assertEquals("ABC-123", new String(data, 0, 7));
        assertEquals(0, scan.ScanCloseEx_Api());
    }
}
