package com.melmerio.trans.api;

import static com.melmerio.appsdk.services.JobTests.apdu;
import static com.melmerio.appsdk.services.JobTests.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.lornelix.CloudposHook;

import com.melmerio.trans.api.constants.PosType;
import com.melmerio.trans.api.struct.ApduResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * A90Z contact card exchange (ISO 7816-4 T=0 case handling): the reader frame is CLA INS P1 P2,
 * Lc (2 bytes, low first), data, Le (2 bytes); the answer is its length (2 bytes), data, SW1 SW2.
 */
@RunWith(RobolectricTestRunner.class)
public class IcApiBYTest {

    private final String model = PosType.model;

    @After
    public void tearDown() {
        IcApi.IccPowerOff_Api(0);
        CloudposHook.ANSWERS.clear();
        PosType.model = model;
    }

    /** 61xx fetches the rest with GET RESPONSE, 6Cxx resends with Le = xx; bit 7 of vol stops both. */
    @Test
    public void statusWords61And6CAreFollowedUpUnlessTurnedOff() {
        PosType.model = "A90Z";
        assertEquals(0, IcApi.IccInit_Api(0, 3, new byte[64], new byte[2]));
        List<String> sent = new ArrayList<>();
        Deque<String> answers = new java.util.ArrayDeque<>(Arrays.asList(
                "00006110", "1000" + "00112233445566778899AABBCCDDEEFF" + "9000",
                "0000" + "6C08", "0800" + "0102030405060708" + "9000"));
        CloudposHook.ANSWERS.put("smartCardTransmit", args -> {
            sent.add(hex((byte[]) args[1]));
            byte[] reply = hex(answers.removeFirst());
            System.arraycopy(reply, 0, args[2], 0, reply.length);
            CloudposHook.setBoxedInt((Integer) args[3], reply.length);
            return 1;
        });

        ApduResp resp = new ApduResp();
        IcApi.IccIsoCommand_Api(0, apdu("00A40400", "3F00", 0), resp);
        assertEquals(16, resp.lenOut);
        assertArrayEquals(hex("00112233445566778899AABBCCDDEEFF"), Arrays.copyOf(resp.dataOut, 16));
        assertEquals((byte) 0x90, resp.sWA);
        assertEquals(1, resp.readCardDataOk);

        resp = new ApduResp();
        IcApi.IccIsoCommand_Api(0, apdu("00B00000", "", 0), resp);
        assertEquals(8, resp.lenOut);
        assertEquals(Arrays.asList("00A40400" + "0200" + "3F00" + "0000", "00C00000" + "0000" + "1000",
                "00B00000" + "0000" + "0000", "00B00000" + "0000" + "0800"), sent);

        // An answer without status words fails the exchange.
        answers.add("0000");
        IcApi.IccIsoCommand_Api(0, apdu("00B00000", "", 0), resp);
        assertEquals((byte) 0xAA, resp.readCardDataOk);

        // With bit 7 of vol set the first status words come back as they are.
        assertEquals(0, IcApi.IccInit_Api(0, 0x83, new byte[64], new byte[2]));
        answers.add("00006110");
        resp = new ApduResp();
        IcApi.IccIsoCommand_Api(0, apdu("00A40400", "3F00", 0), resp);
        assertEquals(0x61, resp.sWA);
        assertEquals(0x10, resp.sWB);
        assertEquals(6, sent.size());
    }

    /** On a reader other than hardware version 3, a SAM rate of 38400 or more is sent as 38400. */
    @Test
    public void samRatesFrom38400UpAreSentAs38400() {
        List<String> sent = new ArrayList<>();
        CloudposHook.ANSWERS.put("samSetBaudrate", args -> {
            sent.add(args[0] + " " + args[1]);
            return 0;
        });
        IcApi.IcSetSpeed_Api(1, 38400);
        IcApi.IcSetSpeed_Api(2, 57600);
        assertEquals(Arrays.asList("1 38400", "2 38400"), sent);
    }
}
