/*
 * Checks that FiscalImpl returns its fallback values when calls to the fiscal app fail: -2 for the
 * total row and free disk space, and null for the WORM write, receipt and fax-content calls. setUp
 * registers every terminal app. The test then replaces the fiscal entry with a dead binder before
 * it constructs FiscalImpl.
 */
package com.melmerio.fiscalserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.com.lornelix.TerminalApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FiscalImpl falls back (null, -2) when the fiscal app's calls fail.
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
    public void failingCallsFallBack() {
        // The dead binder overrides the fiscal registration made in setUp, and it is in place
        // before the instance below is created.
        TerminalApps.register(app, TerminalApps.FISCAL, TerminalApps.deadBinder());
        FiscalImpl fiscal = new FiscalImpl(app);
        assertEquals(-2, fiscal.GetTotalRow());
        assertEquals(-2L, fiscal.GetFreeDiskSpace());
        assertNull(fiscal.WriteWormOnly(0, receipt, receipt.length));
        assertNull(fiscal.getreceipt(0, 1, "/sdcard/receipt"));
        assertNull(fiscal.GetFaxContentById(1L));
    }
}
