package com.melmerio.appsdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.melmerio.appsdk.services.JobTests.hex;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;

import cn.com.lornelix.CloudposHook;
import cn.com.lornelix.TerminalApps;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.melmerio.appsdk.api.printer.PrinterHandler;
import com.melmerio.appsdk.print.A810Printer;
import com.melmerio.appsdk.print.ZA680Printer;
import com.melmerio.trans.api.PrinterApi;
import com.melmerio.trans.api.constants.PosType;
import com.melmerio.wirelessprintservice.IWirelessPrintManager;
import com.melmerio.wirelessprintservice.WirelessPrintService;
import com.pos.sdk.printer.PosPrinter;
import com.szsicod.print.io.USBAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Printer jobs through the service: the built-in printer on both terminals, the VP10-BT module
 * over Bluetooth and the ASD18 dock's printer. On the A90Z the print reaches the device as the
 * dot rows sent with printerBitmap. The A810's and ZA680's USB printers are driven without the
 * service. Robolectric's legacy graphics draws no glyphs, so a text line arrives as blank rows of
 * the line's height (its dots are checked where inverted).
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {

    private static final int ROW = 48;
    private static final String QR = "https://shop.example/r/0042";

    private final String model = PosType.model;
    private ServiceController<SdkApiServices> service;
    private final List<byte[]> prints = new ArrayList<>();
    private final List<Integer> feeds = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (service == null) {
            return; // a module driven without the service
        }
        try {
            service.destroy();
        } finally {
            PosType.model = "A90Z";
            // The dock's bind threads are let end before a module is released.
            StandInTap.awaitThreads("com.melmerio.trans.api.PrinterApiASD18V2");
            PrinterApi.PrnSetParams_Api(new Bundle());
            PrinterApi.PrnSelectModule_Api(PrinterApi.MODULE_NAME_DEFAULT, null);
            PrinterApi.PrnSetParams_Api(new Bundle());
            PrinterApi.PrnClrBuff_Api();
            CloudposHook.ANSWERS.clear();
            PosPrinter.simPrinted.clear();
            PosType.model = model;
        }
    }

    private PrinterHandler start(String terminal) throws Exception {
        if (service != null) {
            service.destroy();
        }
        PosType.model = terminal;
        service = ServiceHost.start();
        return ServiceHost.bind(service.get()).getPrinterHandler();
    }

    @Test
    public void theBuiltInPrinterPrintsTheReceiptOnBothTerminals() throws Exception {
        CloudposHook.ANSWERS.put("printerBitmap", a -> {
            assertEquals(384, a[2]);
            prints.add((byte[]) a[1]);
            return null;
        });
        CloudposHook.ANSWERS.put("printerPaperFeed", a -> feeds.add((Integer) a[0]) ? null : null);
        PrinterHandler printer = start("A90Z");
        assertEquals(0, printer.PrnOpen_Api());
        assertTrue(printer.isPrinterOpen_Api());
        assertEquals(1, printer.printQueryStatus_Api());
        CloudposHook.ANSWERS.put("printerQueryStatus", a -> (100 << 16) | (30 << 8));
        assertEquals(0x02, printer.PrnStatus_Api());
        CloudposHook.ANSWERS.remove("printerQueryStatus");
        assertEquals(0x88, printer.PrnStatus_Api());
        assertEquals(0, printer.PrnSelectModule_Api(PrinterApi.MODULE_NAME_DEFAULT, null));

        Bundle driver = new Bundle();
        driver.putBoolean("usedriverPrint", true);
        printer.PrnSetParams_Api(driver);
        printer.PrnClrBuff_Api();
        printer.PrnFontSet_Api(24, 24, 0);
        printer.PrnLineSpaceSet_Api(4, 0);
        assertEquals(0, printer.PrnStr_Api("TOTAL 12.00\nTHANK YOU"));
        printer.printSetInvert_Api(true);
        assertEquals(0, printer.PrnStr_Api("PAID"));
        printer.printSetInvert_Api(false);
        printer.printAddText_Api(2, 1, "BIG");
        printer.printAddQrCode_Api(1, 200, QR);
        printer.printerAddBarCode_Api(0, 300, 60, false, "12345678", "CODE_128");
        printer.printAddImage_Api(8, 16, 2, image());
        printer.printFeedLine_Api(2);
        assertEquals(0, printer.PrnStep_Api(40));
        assertEquals(Collections.singletonList(40), feeds);
        printer.PrnCut_Api();
        assertEquals(0, printer.PrnStart_Api());
        assertEquals(1, prints.size());

        // Two lines of 24 with 2 x 4 dots below, the inverted one, 32 with 4 below, then the codes.
        byte[] dots = prints.get(0);
        int y = 2 * line(24, 8);
        for (int r = y; r < y + line(24, 8); r++) {
            assertTrue(dotsIn(dots, r) > 384 / 2);
        }
        y += line(24, 8) + line(32, 4);
        BitMatrix qr = encode(QR, BarcodeFormat.QR_CODE, 200, 200);
        assertDots(qr, dots, y, (384 - 200) / 2);
        y += 200;
        BitMatrix bars = encode("12345678", BarcodeFormat.CODE_128, 300, 60);
        assertDots(bars, dots, y, 0);
        y += 60;
        assertArrayEquals(new byte[] {0, (byte) 0xff, (byte) 0xff, 0}, Arrays.copyOfRange(dots, y * ROW, y * ROW + 4));
        assertArrayEquals(new byte[] {0, (byte) 0xff, 0, 0}, Arrays.copyOfRange(dots, (y + 1) * ROW, (y + 1) * ROW + 4));
        y += 2 + 2 * printer.printGetTextSize_Api();
        assertEquals(y * ROW, dots.length);
        assertEquals(1, printer.printEnd_Api());

        printer = start("A90S");
        assertEquals(0, printer.PrnOpen_Api());
        assertEquals(0x88, printer.PrnStatus_Api());
        assertEquals(0, printer.PrnStr_Api("TOTAL 12.00\nTHANK YOU"));
        printer.printAddQrCode_Api(1, 200, QR);
        assertEquals(0, printer.PrnStart_Api());
        // The QR code's image is written under /sdcard and handed over as /mnt/sdcard: one storage
        // on the terminal, two folders on the host, where the stand-in finds no file to print.
        assertEquals(Arrays.asList("TOTAL 12.00\n", "THANK YOU\n"), PosPrinter.simPrinted.subList(0, 2));
        assertTrue(new File("/sdcard/print/temp1.png").isFile());
    }

    /**
     * The default image mode: the text line is drawn into an ALPHA_8 image (its inverted box shows,
     * where the legacy graphics draws no glyphs), then a logo from a picture and one from a picture
     * file (flag 1), each dot row as the picture's black pixels, and one of packed dots (flag 0).
     */
    @Test
    public void theImageModePrintsTextAndLogos() throws Exception {
        CloudposHook.ANSWERS.put("printerBitmap", a -> prints.add((byte[]) a[1]) ? null : null);
        PrinterHandler printer = start("A90Z");
        assertEquals(0, printer.PrnOpen_Api());
        printer.PrnClrBuff_Api();
        printer.printSetInvert_Api(true);
        assertEquals(0, printer.PrnStr_Api("PAID"));
        printer.printSetInvert_Api(false);
        assertEquals(0, printer.PrnLogo_Api(JobTests.leftHalfBlack(16, 2)));
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        BufferedImage fourBlack = new BufferedImage(16, 1, BufferedImage.TYPE_INT_RGB);
        for (int x = 4; x < 16; x++) {
            fourBlack.setRGB(x, 0, 0xffffff);
        }
        ImageIO.write(fourBlack, "png", png);
        assertEquals(0, printer.PrnLogoBuf_Api(png.getPath().getBytes(), 1));
        assertEquals(0, printer.PrnLogoBuf_Api(hex("0301F00FAA"), 0));
        assertEquals(1, printer.PrnLogoBuf_Api(new byte[0], 0));
        assertEquals(0, printer.PrnStart_Api());

        byte[] dots = prints.get(0);
        int rows = dots.length / ROW;
        for (int r = 0; r < rows - 4; r++) {
            assertTrue(dot(dots, r, 0));
        }
        assertEquals("FF00F0", hex(new byte[] {dots[(rows - 4) * ROW], dots[(rows - 3) * ROW + 1], dots[(rows - 2) * ROW]}));
        assertEquals(8 + 8 + 4, dotsIn(dots, rows - 4) + dotsIn(dots, rows - 3) + dotsIn(dots, rows - 2));
        // The packed dots (3 bytes, 1 row) print dot for dot, not smeared by anti-aliasing.
        assertEquals("F00FAA", hex(Arrays.copyOfRange(dots, (rows - 1) * ROW, (rows - 1) * ROW + 3)));
        assertEquals(12, dotsIn(dots, rows - 1));
    }

    @Test
    public void theVp10ModuleIsReachedOverBluetooth() throws Exception {
        PrinterHandler printer = start("A90Z");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(2, printer.PrnSelectModule_Api("VP10-BT", new Bundle()));
        Bundle peer = new Bundle();
        peer.putString("client_mac", "00:11:22:33:44:55");
        assertEquals(0, printer.PrnSelectModule_Api("VP10-BT", peer));
        BluetoothSocket socket = ReflectionHelpers.getField(service.get().mComm, "blueSocket");
        assertEquals("00:11:22:33:44:55", socket.getRemoteDevice().getAddress());
        // ESC @ (initialise), GS a 1 (report status automatically).
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        byte[] init = new byte[sent.available()];
        sent.read(init);
        assertArrayEquals(new byte[] {0x1b, 0x40, 0x1d, 0x61, 1}, init);
        assertTrue(Arrays.asList(printer.PrnGetSupportModule_Api()).contains("VP10-BT"));

        printer.PrnReleaseModule_Api();
        assertFalse(socket.isConnected());
        assertNull(service.get().mPrinter);
    }

    @Test
    public void theA99LitesBluetoothPrinterAnswersBeforeItsLinkIsOpened() throws Exception {
        // The A99 LITE's printer is the Bluetooth module, made without opening its link.
        service = ServiceHost.start();
        ShadowBuild.setModel("A99 LITE");
        PrinterHandler printer = ServiceHost.bind(service.get()).getPrinterHandler();
        printer.PrnClrBuff_Api();
        assertEquals(162, printer.PrnStatus_Api());
    }

    @Test
    public void theAsd18DockPrintsWhatTheClientSends() throws Exception {
        PrinterHandler printer = start("A90Z");
        releaseDock();
        StandInTap dock = StandInTap.over(RuntimeEnvironment.getApplication(), TerminalApps.WIRELESS_PRINT,
                WirelessPrintService.class, IWirelessPrintManager.class);
        List<String> got = new ArrayList<>();
        dock.answers.put("addTexts", a -> {
            StringBuilder text = new StringBuilder();
            for (Object c : (List<?>) a[1]) {
                text.append((String) ReflectionHelpers.getField(c, "data"));
            }
            return got.add("text " + text) ? null : null;
        });
        dock.answers.put("addQrCode", a -> got.add("qr " + ((Bundle) a[0]).getInt("align") + " "
                + ((Bundle) a[0]).getInt("width") + " " + a[1]) ? null : null);
        dock.answers.put("addBarCode", a -> got.add("bar " + ((Bundle) a[0]).getString("code") + " "
                + ((Bundle) a[0]).getInt("height") + " " + a[1]) ? null : null);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.melmerio.wirelessprinter.connect"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, printer.PrnSelectModule_Api(PrinterApi.MODULE_NAME_ASD18, null));
        long end = System.currentTimeMillis() + 3000;
        while (printer.PrnOpen_Api() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, printer.PrnOpen_Api());
        Bundle driver = new Bundle();
        driver.putBoolean("usedriverPrint", true);
        printer.PrnSetParams_Api(driver);
        assertEquals(0, printer.PrnStr_Api("TOTAL 12.00\nTHANK YOU"));
        printer.printAddQrCode_Api(1, 200, QR);
        printer.printerAddBarCode_Api(0, 300, 60, false, "12345678", "CODE_128");
        printer.printFeedLine_Api(2);
        assertEquals(0, printer.PrnStart_Api());
        assertEquals(Arrays.asList("text TOTAL 12.00", "text THANK YOU", "qr 1 200 " + QR,
                "bar CODE_128 60 12345678"), got);
        assertEquals(Collections.singletonList("feedLine[2]"), dock.calls("feedLine"));
        assertEquals(Collections.singletonList("startPrint[]"), dock.calls("startPrint"));
    }

    @Test
    public void theA810PrinterTakesTextSizesInDotsAndOpensAgainAfterARelease() throws Exception {
        A810Printer a810 = A810Printer.newInstance(RuntimeEnvironment.getApplication());
        AttachedUsb usb = new AttachedUsb();
        ReflectionHelpers.setField(a810, "mUsbComm", usb);
        awaitReady(a810);
        // 24 dots is the double size (GS ! 0x11), as printSetTextSize_Api takes it.
        a810.printAddText_Api(24, 0, "A");
        assertTrue(usb.writes.stream().anyMatch(w -> Arrays.equals(new byte[] {0x1d, 0x21, 0x11}, w)));
        a810.PrnReleaseModule_Api();
        assertEquals(0xa2, a810.PrnStatus_Api());

        assertSame(a810, A810Printer.newInstance(RuntimeEnvironment.getApplication()));
        assertEquals(0, a810.PrnOpen_Api("", RuntimeEnvironment.getApplication()));
        awaitReady(a810);
        a810.PrnReleaseModule_Api();
    }

    @Test
    public void theZa680PrinterKeepsOneUsbReceiverAndDropsItOnCloseTillItIsUsedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ZA680Printer za680 = ZA680Printer.newInstance(app);
        Intent detached = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
        assertEquals(1, shadowOf(app).getReceiversForIntent(detached).size());
        // No printer is attached: each write fails, closes the link and opens it again.
        assertEquals(-1, za680.PrnStep_Api(1));
        assertEquals(-1, za680.PrnStep_Api(1));
        assertEquals(1, shadowOf(app).getReceiversForIntent(detached).size());
        za680.PrnClose_Api();
        assertTrue(shadowOf(app).getReceiversForIntent(detached).isEmpty());
        // A status query opens the link again, as a write does; no printer answers.
        assertEquals(0xff, za680.PrnStatus_Api());
        assertEquals(1, shadowOf(app).getReceiversForIntent(detached).size());
        za680.PrnClose_Api();
    }

    /** Waits until the A810 has read the printer's status after opening its link. */
    private static void awaitReady(A810Printer a810) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (a810.PrnStatus_Api() != 0x88 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0x88, a810.PrnStatus_Api());
    }

    /**
     * The A810's USB link with its printer attached: it opens, takes every write, and answers the
     * first read after opening with the four status bytes, all clear.
     */
    static class AttachedUsb extends USBAPI {
        final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());
        volatile boolean open;
        volatile boolean answered;

        AttachedUsb() {
            super(null);
        }

        @Override
        public int openDevice() {
            answered = false;
            open = true;
            return 0;
        }

        @Override
        public Boolean isOpen() {
            return open;
        }

        @Override
        public int closeDevice() {
            open = false;
            return 0;
        }

        @Override
        public int writeBuffer(byte[] buf, int offset, int len, int timeout) {
            writes.add(Arrays.copyOfRange(buf, offset, Math.min(offset + len, buf.length)));
            return len;
        }

        @Override
        public int readBuffer(byte[] buf, int offset, int len, int timeout) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return -1;
            }
            if (answered) {
                return 0;
            }
            answered = true;
            Arrays.fill(buf, offset, offset + 4, (byte) 0);
            return 4;
        }
    }

    /**
     * Releases the dock's print service as a client leaving the asd18v2 module does: a binding an
     * earlier client left would go on serving (the dock's bind threads, which retry until bound,
     * are let end first).
     */
    static void releaseDock() throws InterruptedException {
        PrinterApi.PrnSelectModule_Api(PrinterApi.MODULE_NAME_ASD18V2, null);
        StandInTap.awaitThreads("com.melmerio.trans.api.PrinterApiASD18V2");
        PrinterApi.PrnSelectModule_Api(PrinterApi.MODULE_NAME_DEFAULT, null);
    }

    /** 16 x 2 dots: the first row all black, the second black in its left half. */
    private static byte[] image() {
        byte[] image = new byte[32];
        Arrays.fill(image, 0, 24, (byte) 1);
        return image;
    }

    /** Rows of a text line of the given size with space dots below it. */
    private static int line(int size, int space) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        return (int) Math.ceil(paint.descent() - paint.ascent()) + space;
    }

    private static BitMatrix encode(String text, BarcodeFormat format, int width, int height) throws Exception {
        return new MultiFormatWriter().encode(text, format, width, height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    private static boolean dot(byte[] dots, int row, int x) {
        return (dots[row * ROW + x / 8] & (0x80 >> (x % 8))) != 0;
    }

    private static int dotsIn(byte[] dots, int row) {
        int n = 0;
        for (int x = 0; x < 384; x++) {
            n += dot(dots, row, x) ? 1 : 0;
        }
        return n;
    }

    /** The code's modules are the dots of its rows, starting at column left. */
    private static void assertDots(BitMatrix code, byte[] dots, int top, int left) {
        for (int r = 0; r < code.getHeight(); r++) {
            for (int x = 0; x < 384; x++) {
                boolean expected = x >= left && x - left < code.getWidth() && code.get(x - left, r);
                assertEquals("row " + r + " dot " + x, expected, dot(dots, top + r, x));
            }
        }
    }
}
