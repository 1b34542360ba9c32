package com.melmerio.fiscalserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FiscalImplTest {

    private FiscalImpl fiscal;

    @Before
    public void fiscalAppAbsent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(
                "fiscal.vanstone.com.fiscalserver", "fiscal.vanstone.com.fiscalserver.FiscalService"));
        fiscal = new FiscalImpl(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberResultsFallBackToMinusTwo() {
        assertEquals(-2, fiscal.GetTotalRow());
        assertEquals(-2, fiscal.SysGetSN(new byte[32]));
        assertEquals(-2, fiscal.databaseRecordRead(1000, new int[1], new byte[64], new int[1]));
        assertEquals(-2L, fiscal.GetFreeDiskSpace());
    }

    @Test
    public void boxedArrayAndTextResultsFallBackToNull() {
        assertNull(fiscal.WriteWormOnly(1L, new byte[]{1, 2, 3}, 3L));
        assertNull(fiscal.getreceipt(1L, 2L, "/sdcard/receipt"));
        assertNull(fiscal.GetFaxIdsByDate(20240131L));
        assertNull(fiscal.GetFaxContentById(1L));
    }
}
