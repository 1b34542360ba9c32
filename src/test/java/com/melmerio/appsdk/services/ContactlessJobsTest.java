/*
 * Drives the contactless handler's low-level reader jobs through the bound service. Reader replies
 * are scripted in the static CloudposHook.ANSWERS map, keyed by method name. Tests assert return
 * codes, the bytes written into caller buffers, and the order of reader calls logged in sent. The
 * model is switched to A90S partway through a test and the same calls then give -1, so the model
 * is read per call rather than fixed at binding.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.fill;
import static com.melmerio.appsdk.services.JobTests.log;
import static com.melmerio.utils.CommonConvert.bytes2HexString;
import static org.junit.Assert.assertEquals;

import cn.com.lornelix.CloudposHook;

import com.melmerio.appsdk.api.cards.ContactlessHandler;
import com.melmerio.trans.api.constants.PosType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The low-level contactless jobs (RF field, ISO14443A activation, Mifare value blocks) as a
 * client app runs them through the bound service; the A90Z reader is the "cloudpos" stand-in,
 * the A90S has none of them (-1).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactlessJobsTest {

    /**
     * Kept so tearDown can restore the static model.
     */
    private final String model = PosType.model;
    /**
     * Reader calls in the order the answers ran, as space-joined entries such as "rats 0".
     */
    private final List<String> sent = new ArrayList<>();
    private ServiceController<SdkApiServices> controller;
    private ContactlessHandler rf;

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        rf = ServiceHost.bind(controller.get()).getContactlessHandler();
        PosType.model = "A90Z";
    }

    @After
    public void tearDown() {
        PosType.model = model;
        // ANSWERS is static and shared, so it is cleared to stop one test's scripted replies
        // leaking into the next.
        CloudposHook.ANSWERS.clear();
        controller.destroy();
    }

    /** A type A card with ATQA 0400, a 4-byte UID and ATS 05 78 80 70 02 activated step by step. */
    @Test
    public void fieldOnWakeUpAnticollisionRatsHaltAndFieldOff() throws Exception {
        CloudposHook.ANSWERS.put("contactlessCardOpenField", args -> log(sent, "field on"));
        CloudposHook.ANSWERS.put("contactlessCardCloseField", args -> log(sent, "field off"));
        // fill writes the hex bytes into the caller's buffer; the handler then returns 2, the ATQA
        // length.
        CloudposHook.ANSWERS.put("contactlessCardAWakeUp", args -> fill(args[0], "0400"));
        CloudposHook.ANSWERS.put("contactlessCardAReq", args -> fill(args[0], "0400"));
        CloudposHook.ANSWERS.put("contactlessCardAAnticollision", args -> {
            // args[1] is the boxed UID length; setting it to 4 is what comes back in uidLen[0].
            CloudposHook.setBoxedInt((Integer) args[1], 4);
            return fill(args[0], "8A2B3C4D");
        });
        CloudposHook.ANSWERS.put("contactlessCardARats", args -> {
            // args[0] is the parameter passed to cardARats_Api, logged here as 0; the 5-byte ATS
            // gives the return value 5.
            log(sent, "rats", args[0]);
            return fill(args[1], "0578807002");
        });
        CloudposHook.ANSWERS.put("contactlessCardAPause", args -> log(sent, "halt"));
        CloudposHook.ANSWERS.put("contactlessCardADeselect", args -> log(sent, "deselect"));
        assertEquals(0, rf.openField_Api());
        byte[] atqa = new byte[2];
        assertEquals(2, rf.cardAWakeUp_Api(atqa));
        assertEquals("0400", bytes2HexString(atqa));
        atqa = new byte[2];
        assertEquals(2, rf.cardAReq_Api(atqa));
        assertEquals("0400", bytes2HexString(atqa));
        byte[] uid = new byte[10];
        int[] uidLen = {0};
        assertEquals(4, rf.cardAAnticollision_Api(uid, uidLen));
        assertEquals(4, uidLen[0]);
        assertEquals("8A2B3C4D", bytes2HexString(Arrays.copyOf(uid, 4)));
        byte[] ats = new byte[32];
        assertEquals(5, rf.cardARats_Api(0, ats));
        assertEquals("0578807002", bytes2HexString(Arrays.copyOf(ats, 5)));
        // Deselect is called before pause, and the log shows "deselect" before "halt" in that same
        // call order.
        assertEquals(0, rf.cardADeselect_Api());
        assertEquals(0, rf.cardAPause_Api());
        assertEquals(0, rf.closeField_Api());
        assertEquals(Arrays.asList("field on", "rats 0", "deselect", "halt", "field off"), sent);

        PosType.model = "A90S";
        // On A90S both calls answer -1 with the same buffers.
        assertEquals(-1, rf.openField_Api());
        assertEquals(-1, rf.cardAWakeUp_Api(atqa));
    }

    /** Value block operations: increment 0x2B, decrement 0x2D, restore 0x62, transfer 0x74. */
    @Test
    public void mifareValueAndTransfer() throws Exception {
        // The args are operation code, block and value, joined into one log entry.
        CloudposHook.ANSWERS.put("contactlessCardMOperate", args -> log(sent, "op", args));
        assertEquals(0, rf.M1Increment_Api(4, 100));
        assertEquals(0, rf.M1Transfer_Api(4));
        assertEquals(0, rf.M1Decrement_Api(4, 30));
        assertEquals(0, rf.M1Restore_Api(4));
        assertEquals(0, rf.M1Transfer_Api(5));
        // The codes are decimal forms of the javadoc's hex: 0x2B = 43, 0x74 = 116, 0x2D = 45, 0x62
        // = 98. Transfer and restore carry value 0.
        assertEquals(Arrays.asList("op 43 4 100", "op 116 4 0", "op 45 4 30", "op 98 4 0", "op 116 5 0"), sent);

        PosType.model = "A90S";
        assertEquals(-1, rf.M1Increment_Api(4, 100));
        assertEquals(-1, rf.M1Transfer_Api(4));
    }
}
