/*
 * Each test gets a freshly started and bound service from setUp, and tearDown destroys it; no
 * model is set, so the jobs run on the default one. Every test calls one group of DESFire jobs and
 * asserts only their fixed answers. Where a job takes an output buffer, the test also checks that
 * the buffer is left as the caller filled it, which is zeros except for the value test's preset 7.
 */
package com.melmerio.appsdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.melmerio.appsdk.api.cards.DesfireHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The DESFire jobs of DesfireHandler as a client app runs them. The handler hands each job to
 * DesfireCardApi, which reaches no card on any model: open and close answer 1, the card search
 * 0xff, every other job -1 (null for the Bundle and list jobs) and no output buffer is written.
 */
@RunWith(RobolectricTestRunner.class)
public class DesfireJobsTest {

    /**
     * A 3-byte application id used for create, select and delete.
     */
    private static final byte[] AID = {0x01, 0x02, 0x03};
    private static final byte[] KEY = new byte[16];

    private ServiceController<SdkApiServices> controller;
    private DesfireHandler desfire;

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        desfire = ServiceHost.bind(controller.get()).getDesfireHandler();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void openSearchAndClose() throws Exception {
        byte[] uid = new byte[10];
        byte[] atr = new byte[32];
        assertEquals(1, desfire.DesfireCardOpen_Api());
        // The card search answers 0xff (255) and leaves the UID buffer all zeros; the ATR buffer
        // is not checked.
        assertEquals(0xff, desfire.DesfireCardCheck_Api('A', uid, atr));
        assertArrayEquals(new byte[10], uid);
        assertEquals(1, desfire.DesfireCardClose_Api());
    }

    @Test
    public void authenticate() throws Exception {
        assertEquals(-1, desfire.DesfireAuth_Api(0, KEY));
        assertEquals(-1, desfire.DesfireAuthIso_Api(0, KEY));
        assertEquals(-1, desfire.DesfireAuthAes_Api(0, KEY));
    }

    @Test
    public void applications() throws Exception {
        Bundle app = new Bundle();
        app.putByteArray("aid", AID);
        // 84 zero bytes; the check after the call shows that nothing was written.
        byte[] ids = new byte[84];
        assertEquals(-1, desfire.DesfireCreateApp_Api(app));
        assertEquals(-1, desfire.DesfireSelectApp_Api(AID));
        assertEquals(-1, desfire.DesfireGetAppIds_Api(ids));
        assertArrayEquals(new byte[84], ids);
        assertNull(desfire.DesfireGetDFNameInfoList_Api());
        assertEquals(-1, desfire.DesfireDeleteApp_Api(AID));
    }

    @Test
    public void files() throws Exception {
        Bundle file = new Bundle();
        // The Bundle carries only iFileSize = 32; the same Bundle is passed to all five create
        // jobs.
        file.putInt("iFileSize", 32);
        byte[] ids = new byte[32];
        assertEquals(-1, desfire.DesfireCreateStdFile_Api(1, file));
        assertEquals(-1, desfire.DesfireCreateBackupFile_Api(2, file));
        assertEquals(-1, desfire.DesfireCreateValueFile_Api(3, file));
        assertEquals(-1, desfire.DesfireCreateRecordFile_Api(4, file));
        assertEquals(-1, desfire.DesfireCreateCyclicrecordFile_Api(5, file));
        assertEquals(-1, desfire.DesfireGetFileIds_Api(ids));
        assertEquals(-1, desfire.DesfireGetIsoFIDs_Api(ids));
        // The ids buffer is shared by both id queries and is still all zeros after both.
        assertArrayEquals(new byte[32], ids);
        assertNull(desfire.DesfireGetFileSetting_Api(1));
        assertEquals(-1, desfire.DesfireChangeFileSettings_Api(1, 0, 0, 0, 0, 0, 0));
        assertEquals(-1, desfire.DesfireDeleteFile_Api(1));
    }

    @Test
    public void dataAndRecords() throws Exception {
        byte[] data = {0x11, 0x22, 0x33, 0x44};
        byte[] read = new byte[4];
        assertEquals(-1, desfire.DesfireWriteData_Api(1, 0, 4, 'N', data));
        assertEquals(-1, desfire.DesfireReadData_Api('N', 1, 0, 4, read));
        assertEquals(-1, desfire.DesfireWriteCrecord_Api(4, 0, 4, 'N', data));
        assertEquals(-1, desfire.DesfireReadRecord_Api(4, 0, 0, 4, 'N', read));
        // The read buffer is checked once, after both reads, so it proves that neither read wrote
        // into it.
        assertArrayEquals(new byte[4], read);
        assertEquals(-1, desfire.DesfireClearRecordFile_Api(4));
    }

    @Test
    public void values() throws Exception {
        // Preset to 7 so the test can tell that the value job leaves the buffer untouched rather
        // than zeroing it.
        int[] value = {7};
        assertEquals(-1, desfire.DesfireGetValue_Api(3, 'N', value));
        assertEquals(7, value[0]);
        assertEquals(-1, desfire.DesfireCreditValueFile_Api(3, 100, 'N'));
        assertEquals(-1, desfire.DesfireDebitValueFile_Api(3, 40, 'N'));
        assertEquals(-1, desfire.DesfireLimitedCreditValue_Api(3, 40, 'N'));
    }

    @Test
    public void keys() throws Exception {
        byte[] setting = new byte[2];
        byte[] version = new byte[1];
        assertEquals(-1, desfire.DesfireGetKeySetting_Api(setting));
        assertEquals(-1, desfire.DesfireChangeKeySetting_Api(0x0f));
        assertEquals(-1, desfire.DesfireGetKeyVersion_Api(0, version));
        // The two setting bytes and the version byte are gathered into one array, so a single
        // assertion checks that all three stay zero.
        assertArrayEquals(new byte[3], new byte[] {setting[0], setting[1], version[0]});
        assertEquals(-1, desfire.DesfireChangeAppKey_Api(1, 0, 0, KEY, KEY, 1));
        assertEquals(-1, desfire.DesfireChangePiccMkey_Api(0, KEY, 0));
    }

    @Test
    public void format() throws Exception {
        assertEquals(-1, desfire.DesfireFormatPicc_Api());
    }

    @Test
    public void freeMemory() throws Exception {
        assertEquals(-1, desfire.DesfireGetFreeMemory_Api());
    }

    @Test
    public void uidAndVersion() throws Exception {
        byte[] uid = new byte[8];
        assertEquals(-1, desfire.DesfireGetUid_Api(uid));
        assertArrayEquals(new byte[8], uid);
        // The version job has no buffer and answers null.
        assertNull(desfire.DesfireGetVersion_Api());
    }

    @Test
    public void commitAndAbort() throws Exception {
        assertEquals(-1, desfire.DesfireCommitTransaction_Api());
        assertEquals(-1, desfire.DesfireAbortTransaction_Api());
    }
}
