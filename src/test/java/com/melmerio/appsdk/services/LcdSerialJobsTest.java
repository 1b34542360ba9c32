package com.melmerio.appsdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.melmerio.appsdk.services.JobTests.hex;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.com.lornelix.CloudposHook;
import cn.com.lornelix.TerminalApps;

import com.melmerio.appsdk.api.SerialPort.SerialPortHandler;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.appsdk.api.lcd.LcdHandler;
import com.melmerio.appsdk.api.rs232.Rs232Handler;
import com.melmerio.trans.api.Rs232Api;
import com.melmerio.trans.api.constants.PosType;
import com.melmerio.wirelessprintservice.IPortsDataListener;
import com.melmerio.wirelessprintservice.IWirelessPrintManager;
import com.melmerio.wirelessprintservice.WirelessPrintService;
import com.odm.tty.TtyDevice;
import com.pos.sdk.accessory.PosAccessoryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Customer display, LEDs and serial ports through the service, on the device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LcdSerialJobsTest {

    private final String model = PosType.model;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteArrayOutputStream waiting = new ByteArrayOutputStream();
    private ServiceController<SdkApiServices> service;
    private StandInTap dock;

    @After
    public void tearDown() throws Exception {
        try {
            service.destroy();
        } finally {
            PosType.model = "A90Z";
            if (dock != null) {
                PrinterJobsTest.releaseDock();
            }
            Rs232Api.PortIsASD18(false);
            Rs232Api.PortClose_Api(0);
            CloudposHook.ANSWERS.clear();
            PosAccessoryManager.simLeds = 0;
            PosType.model = model;
        }
    }

    private SdkApiEngine start(String terminal) throws Exception {
        if (service != null) {
            service.destroy();
        }
        PosType.model = terminal;
        service = ServiceHost.start();
        return ServiceHost.bind(service.get());
    }

    /** A device port: what is written is kept, a read takes at most the room given of what waits. */
    private void port(String write, String read) {
        CloudposHook.ANSWERS.put(write, a -> {
            written.write((byte[]) a[0], 0, (Integer) a[1]);
            return a[1];
        });
        CloudposHook.ANSWERS.put(read, a -> {
            synchronized (waiting) {
                byte[] all = waiting.toByteArray();
                int n = Math.min(all.length, (Integer) a[1]);
                System.arraycopy(all, 0, a[0], 0, n);
                waiting.reset();
                waiting.write(all, n, all.length - n);
                return n;
            }
        });
    }

    @Test
    public void theLedsAndTheCustomerDisplayAnswerOnBothTerminals() throws Exception {
        Map<Integer, Boolean> lit = new ConcurrentHashMap<>();
        CloudposHook.ANSWERS.put("ledOn", a -> lit.put((Integer) a[0], true) == null ? 1 : 1);
        CloudposHook.ANSWERS.put("ledOff", a -> lit.put((Integer) a[0], false) == null ? 1 : 1);
        CloudposHook.ANSWERS.put("ledGetStatus", a -> Boolean.TRUE.equals(lit.get((Integer) a[0])) ? 1 : 0);
        LcdHandler lcd = start("A90Z").getLcdHandler();
        // Mask bits 1 blue, 2 yellow, 4 green, 8 red; the device numbers them 2, 4, 3 and 1.
        assertEquals(0, lcd.LedLightOn_Api(2 | 4));
        assertTrue(lcd.Led_GetStatus_Api(2));
        assertTrue(lcd.Led_GetStatus_Api(4));
        assertFalse(lcd.Led_GetStatus_Api(8));
        assertEquals(0, lcd.LedLightOff_Api(2));
        assertFalse(lcd.Led_GetStatus_Api(2));
        assertTrue(lcd.Led_GetStatus_Api(4));
        assertEquals(0, lcd.LedOper_Api(8, 1));
        lcd.setFont(9, 4);
        lcd = start("A90S").getLcdHandler();
        assertEquals(0, lcd.LedLightOn_Api(1));
        assertEquals(0, lcd.LedLightOn_Api(8));
        assertEquals(16 | 128, PosAccessoryManager.simLeds);
        assertEquals(0, lcd.LedLightOff_Api(1));
        assertEquals(128, PosAccessoryManager.simLeds);
    }

    /**
     * Text and a picture reach /dev/spifb as 128 x 32 dots, 8 a byte; a colour picture as 320 x 240
     * RGB_565 pixels, high byte first. The host has no system font, so the text takes the asset font
     * through the context the service's start gave; the legacy graphics draws no glyphs, so its dots are blank.
     */
    @Test
    public void theCustomerDisplayShowsTextAndPictures() throws Exception {
        List<byte[]> shown = new ArrayList<>();
        CloudposHook.ANSWERS.put("writeDataToFile", a -> {
            assertEquals("/dev/spifb", new String((byte[]) a[0]));
            return shown.add(((byte[]) a[2]).clone()) ? 1 : 1;
        });
        LcdHandler lcd = start("A90Z").getLcdHandler();
        assertEquals(0, lcd.showTextOnScreen("PAY 12.00", 24, 1));
        assertArrayEquals(new byte[512], shown.get(0));
        // At the display's size, since the legacy graphics keeps no pixels of a scaled copy.
        Bitmap picture = JobTests.leftHalfBlack(128, 32);
        assertEquals(0, lcd.showBitmapOnScreen(picture));
        for (int row = 0; row < 32; row++) {
            assertEquals("FFFFFFFFFFFFFFFF0000000000000000", hex(Arrays.copyOfRange(shown.get(1), row * 16, row * 16 + 16)));
        }
        picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        assertEquals(0, lcd.showBitmapOnColorScreen(picture));
        assertEquals(320 * 240 * 2, shown.get(2).length);
        assertEquals("F800F800", hex(Arrays.copyOfRange(shown.get(2), 2 * 320 * 120, 2 * 320 * 120 + 4)));
    }

    @Test
    public void theRs232PortsCarryBytesOnBothTerminals() throws Exception {
        port("diagUartWrite", "diagUartRead");
        CloudposHook.ANSWERS.put("diagUartBufferEmpty", a -> waiting.size() == 0 ? 1 : 0);
        Rs232Handler rs232 = start("A90Z").getRs232Handler();
        assertEquals(-1, rs232.PortOpen_Api(1));
        assertEquals(0, rs232.PortOpen_Api(0));
        assertEquals(0, rs232.PortSetBaud_Api(0, 115200, 0, 8, 1));
        assertEquals(0, rs232.PortSends_Api(0, "PING".getBytes(), 4));
        assertArrayEquals("PING".getBytes(), written.toByteArray());
        waiting.write("PONG!!".getBytes(), 0, 6);
        assertEquals(0, rs232.PortIsBufferEmpty(0, true));
        byte[] buf = new byte[16];
        assertEquals(4, rs232.PortRecv_Api(0, buf, 4, 500));
        assertEquals("PONG", new String(buf, 0, 4));
        assertEquals(0, rs232.PortReset_Api(0));
        assertEquals(1, rs232.PortIsBufferEmpty(0, true));
        assertEquals(0, rs232.PortRecv_Api(0, buf, 16, 50));
        assertEquals(0, rs232.PortClose_Api(0));

        rs232 = start("A90S").getRs232Handler();
        assertEquals(0, rs232.PortOpen_Api(0));
        // parity none, 8 data bits, and parity even, 7 data bits
        assertEquals(0, rs232.PortSetBaud_Api(0, 115200, 0, 8, 1));
        assertEquals(0, rs232.PortSetBaud_Api(0, 9600, 2, 7, 1));
        assertEquals(-1, rs232.PortSetBaud_Api(0, 9600, 3, 8, 1));
        int before = TtyDevice.simSent("/dev/ttyGS0").length;
        assertEquals(0, rs232.PortSends_Api(0, "PING".getBytes(), 4));
        byte[] sent = TtyDevice.simSent("/dev/ttyGS0");
        assertEquals("PING", new String(sent, before, sent.length - before));
        TtyDevice.simFeed("/dev/ttyGS0", "PONG".getBytes());
        assertEquals(4, rs232.PortRecv_Api(0, buf, 16, 500));
        assertEquals("PONG", new String(buf, 0, 4));
        assertEquals(0, rs232.PortClose_Api(0));
        assertEquals(-1, rs232.PortSends_Api(0, "PING".getBytes(), 4));
    }

    @Test
    public void theSerialPortOpensWritesReadsAndCloses() throws Exception {
        port("serialPortWrite", "serialPortRead");
        CloudposHook.ANSWERS.put("serialPortAvailable", a -> waiting.size());
        StringBuilder opened = new StringBuilder();
        CloudposHook.ANSWERS.put("serialPortOpenDev", a -> opened.append(new String((byte[]) a[0])).append(' ')
                .append(a[2]) == null ? null : 0);
        SerialPortHandler serial = start("A90Z").getSerialPortHandler();
        assertEquals(0, serial.open_Api(0, 115200));
        assertEquals("/dev/ttyHSL0 115200", opened.toString());
        // The handler's second and third arguments are the facade's offset and length.
        assertEquals(3, serial.write_Api("xPING".getBytes(), 2, 3));
        assertArrayEquals("ING".getBytes(), written.toByteArray());
        waiting.write("PONG".getBytes(), 0, 4);
        assertEquals(4, serial.available_Api(0));
        byte[] buf = new byte[8];
        assertEquals(4, serial.read_Api(buf, 1, 6));
        assertEquals("PONG", new String(buf, 1, 4));
        assertEquals(0, serial.available_Api(0));
        assertEquals(1, serial.close_Api());
    }

    @Test
    public void theAsd18DockTakesThePortsBeyondCom0() throws Exception {
        port("diagUartWrite", "diagUartRead");
        Rs232Handler rs232 = start("A90Z").getRs232Handler();
        PrinterJobsTest.releaseDock();
        dock = StandInTap.over(app, TerminalApps.WIRELESS_PRINT, WirelessPrintService.class,
                IWirelessPrintManager.class);
        IPortsDataListener[] listener = new IPortsDataListener[1];
        dock.answers.put("setPortDataListener", a -> (listener[0] = (IPortsDataListener) a[0]) == null ? null : null);
        rs232.SetAsd18(true);
        long end = System.currentTimeMillis() + 3000;
        while (listener[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, rs232.PortOpen_Api(2));
        assertEquals(0, rs232.PortSetBaud_Api(2, 9600, 0, 8, 1));
        assertEquals(0, rs232.PortSends_Api(2, "PING".getBytes(), 4));
        assertEquals(Collections.singletonList("setSerialPortBaudRate[0, 9600]"), dock.calls("setSerialPortBaudRate"));
        assertEquals(Collections.singletonList("writeToSerialPort[0, " + Arrays.toString("PING".getBytes()) + ", 0, 4]"),
                dock.calls("writeToSerialPort"));
        assertEquals(0, rs232.PortIsEmpty(2));
        listener[0].readData(0, "PONG!!".getBytes());
        assertEquals(1, rs232.PortIsEmpty(2));
        assertEquals(1, rs232.PortIsBufferEmpty(2, false));
        byte[] buf = new byte[4];
        assertEquals(4, rs232.PortRecv_Api(2, buf, 4, 500));
        assertEquals("PONG", new String(buf));
        assertEquals(0, rs232.PortReset_Api(2));
        assertEquals(0, rs232.PortIsEmpty(2));
        assertEquals(0, rs232.PortClose_Api(2));

        // COM0 stays the terminal's own port.
        assertEquals(0, rs232.PortOpen_Api(0));
        assertEquals(0, rs232.PortSends_Api(0, "COM0".getBytes(), 4));
        assertArrayEquals("COM0".getBytes(), written.toByteArray());
        rs232.SetAsd18(false);
        assertEquals(-1, rs232.PortSends_Api(2, "PING".getBytes(), 4));
        assertEquals(1, dock.calls("writeToSerialPort").size());
    }
}
