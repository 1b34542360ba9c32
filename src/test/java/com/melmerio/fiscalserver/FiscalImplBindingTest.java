package com.melmerio.fiscalserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.lornelix.TerminalApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * FiscalImpl forwards to the fiscal app while it is connected and returns the app's answers; once
 * the app is lost, or when its calls fail, it falls back (null, -2).
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalImplBindingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] receipt = "TOTAL 12.50".getBytes();

    @Before
    public void setUp() {
        TerminalApps.registerAll(app);
    }

    @Test
    public void whatIsWrittenThroughTheFiscalAppIsReadBack() throws Exception {
        FiscalImpl fiscal = new FiscalImpl(app);
        assertEquals(Long.valueOf(receipt.length), fiscal.WriteWormOnly(0, receipt, receipt.length));
        File file = new File(app.getCacheDir(), "receipt");
        assertTrue(fiscal.getreceipt(0, receipt.length, file.getPath()));
        assertArrayEquals(receipt, Files.readAllBytes(file.toPath()));

        assertEquals(0, fiscal.WriteFiscalOnly(7, receipt, receipt.length));
        byte[] buf = new byte[64];
        assertEquals(receipt.length, fiscal.GetFiscalModuleDataById(7, buf));
        assertEquals("TOTAL 12.50", new String(buf, 0, receipt.length));
        assertEquals(1, fiscal.GetTotalRow());
    }

    @Test
    public void afterTheAppIsLostCallsFallBack() {
        FiscalImpl fiscal = new FiscalImpl(app);
        TerminalApps.serviceDied(app);
        assertEquals(-2, fiscal.GetTotalRow());
        assertNull(fiscal.WriteWormOnly(0, receipt, receipt.length));
    }

    @Test
    public void failingCallsFallBack() {
        TerminalApps.register(app, TerminalApps.FISCAL, TerminalApps.deadBinder());
        FiscalImpl fiscal = new FiscalImpl(app);
        assertEquals(-2, fiscal.GetTotalRow());
        assertEquals(-2L, fiscal.GetFreeDiskSpace());
        assertNull(fiscal.WriteWormOnly(0, receipt, receipt.length));
        assertNull(fiscal.getreceipt(0, 1, "/sdcard/receipt"));
        assertNull(fiscal.GetFaxContentById(1L));
    }
}
