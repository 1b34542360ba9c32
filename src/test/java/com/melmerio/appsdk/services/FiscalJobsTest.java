package com.melmerio.appsdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melmerio.appsdk.api.fiscal.FiscalHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The fiscal jobs through FiscalHandler: the service's FiscalImpl (made in onCreate) forwards each
 * call to the fiscal app, here its stand-in (stubs/java/fiscal/.../FiscalService, registered by
 * TerminalApps), whose answers come back to the client. The stand-in keeps the WORM flash and the
 * data by id in memory (8 MiB of flash); it has no fiscal module behind it, so its other actions
 * answer 0 and leave the caller's buffers as they were, and binding, authentication and the module
 * key, which need the tax server, answer -1. FiscalImpl's own answer when the app is not reached
 * would be -2 (or a throw for the boxed WORM results).
 *
 * FiscalImpl is made once per process, so it stays bound to the stand-in of the first test that
 * started the service: the tests reckon from what that stand-in holds before they write.
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalJobsTest {

    private static final long CAPACITY = 8 * 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SdkApiServices> service;
    private FiscalHandler fiscal;

    @Before
    public void setUp() throws Exception {
        service = ServiceHost.start();
        fiscal = ServiceHost.bind(service.get()).getFiscalHandler();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** A buffer the stand-in must leave as it is. */
    private static byte[] marked(int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) 0x5A);
        return b;
    }

    private static void assertUntouched(byte[] b) {
        assertArrayEquals(marked(b.length), b);
    }

    @Test
    public void databaseOpenCloseAndRecords() throws Exception {
        assertEquals(0, fiscal.FiscalOpenDatabase_Api());
        assertEquals(0, fiscal.FiscalDBRecordOpen_Api());
        assertEquals(0, fiscal.FiscalDBRecordCheck_Api());
        int[] recordLen = {7};
        byte[] buffer = marked(64);
        int[] bufferLen = {9};
        assertEquals(0, fiscal.FiscalDBRecordRead_Api(1000, recordLen, buffer, bufferLen));
        assertUntouched(buffer);
        assertEquals(7, recordLen[0]);
        assertEquals(9, bufferLen[0]);
        assertEquals(0, fiscal.FiscalDBRecordClose_Api());
        assertEquals(0, fiscal.FiscalCloseDatabase_Api());
    }

    /** A receipt appended to the flash is read back into a file, whole and in part. */
    @Test
    public void wormFlashWriteAndRead() throws Exception {
        long end = CAPACITY - fiscal.FiscalGetFreeDiskSpace_Api();
        byte[] receipt = "RECEIPT 0042 TOTAL 12.50".getBytes();
        assertEquals(receipt.length, fiscal.FiscalWriteWormFlashData_Api(end, receipt, receipt.length));
        File file = new File(app.getCacheDir(), "receipt");
        assertTrue(fiscal.FiscalReadWormFlashData_Api(end, receipt.length, file.getPath()));
        assertArrayEquals(receipt, Files.readAllBytes(file.toPath()));
        // Offset 8, length 4: "0042".
        assertTrue(fiscal.FiscalReadWormFlashData_Api(end + 8, 4, file.getPath()));
        assertEquals("0042", new String(Files.readAllBytes(file.toPath())));
        assertFalse(fiscal.FiscalReadWormFlashData_Api(end + 1, receipt.length, file.getPath()));
    }

    @Test
    public void dataById() throws Exception {
        byte[] z = "Z-REPORT 17".getBytes();
        assertEquals(0, fiscal.FiscalWriteDataById_Api(0x1701, z, z.length));
        byte[] buffer = marked(32);
        assertEquals(z.length, fiscal.FiscalReadDataById_Api(0x1701, buffer));
        assertArrayEquals(z, Arrays.copyOf(buffer, z.length));
        assertUntouched(Arrays.copyOfRange(buffer, z.length, 32));
    }
}
