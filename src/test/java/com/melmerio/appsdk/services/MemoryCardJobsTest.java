/*
 * Runs AT88SC1608, AT88SC102 and AT24Cxx card jobs through the handlers of a bound SdkApiServices,
 * with PosType.model set to A90Z in setUp. Each low-level card call is answered by a lambda in
 * CloudposHook.ANSWERS over plain Java arrays that hold the card's memory. The helpers at88sc1608
 * and at88sc102 install the answers for one card type, and each test adds the answers its job
 * needs before opening, working and closing the card. State the answers must change lives in
 * one-element arrays captured by the lambdas. Two tests then switch to A90S and expect -1.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.fill;
import static com.melmerio.appsdk.services.JobTests.log;
import static com.melmerio.utils.CommonConvert.bytes2HexString;
import static com.melmerio.utils.CommonConvert.hexStringToByte;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.lornelix.CloudposHook;

import com.melmerio.appsdk.api.cards.At24cXXHandler;
import com.melmerio.appsdk.api.cards.At88scXXHandler;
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
 * The AT88SC1608, AT88SC102 and AT24Cxx memory card jobs as a client app runs them through the
 * bound service, each card simulated behind the A90Z's "cloudpos" stand-in (the facades serve the
 * A90Z only: the A90S gets -1).
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryCardJobsTest {

    /**
     * Saved before setUp assigns the static model, so tearDown can restore it for later tests.
     */
    private final String model = PosType.model;
    /**
     * Call log written by the AT88SC1608 password answers and compared in order.
     */
    private final List<String> sent = new ArrayList<>();
    private ServiceController<SdkApiServices> controller;
    private At88scXXHandler at88;
    private At24cXXHandler at24;

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        at88 = ServiceHost.bind(controller.get()).getAt88scXXHandler();
        at24 = ServiceHost.bind(controller.get()).getAt24cXXHandler();
        // The facades serve the A90Z only, so every test starts on it.
        PosType.model = "A90Z";
    }

    @After
    public void tearDown() {
        PosType.model = model;
        // The hook answers are static; clearing them keeps one card's answers from serving another
        // test.
        CloudposHook.ANSWERS.clear();
        controller.destroy();
    }

    /** An AT88SC1608: 8 user zones of 256 bytes (one selected at a time) and a 128-byte configuration zone. */
    private void at88sc1608() {
        // The zones and config are captured by the answers, so each call to at88sc1608 installs a
        // fresh blank card.
        byte[][] zones = new byte[8][256];
        byte[] config = new byte[128];
        for (int i = 0; i < config.length; i++) {
            // Config byte i holds 0x80 + i, so any read can be checked by its address: offset 0x19
            // holds 0x99.
            config[i] = (byte) (0x80 + i);
        }
        // One element, so the select answer can change which zone the read and write answers use.
        int[] selected = {0};
        CloudposHook.ANSWERS.put("iccAt88sc1608CheckCardType", args -> {
            fill(args[0], "3BB2");
            return 1;
        });
        CloudposHook.ANSWERS.put("iccAt88sc1608SelectUserArea", args -> {
            selected[0] = (Byte) args[0];
            return 1;
        });
        CloudposHook.ANSWERS.put("iccAt88sc1608Write", args -> {
            // Command byte 0xB0 writes the selected user zone and anything else writes config; the
            // offset is taken unsigned through & 0xFF, so addresses 0x80 to 0xFF work.
            byte[] to = (Byte) args[0] == (byte) 0xB0 ? zones[selected[0]] : config;
            System.arraycopy(args[3], 0, to, (Byte) args[1] & 0xFF, (Integer) args[2]);
            return 1;
        });
        CloudposHook.ANSWERS.put("iccAt88sc1608Read", args -> {
            // Reads pick the user zone on 0xB1, as the write answer does on 0xB0, and return the
            // length asked.
            byte[] from = (Byte) args[0] == (byte) 0xB1 ? zones[selected[0]] : config;
            System.arraycopy(from, (Byte) args[1] & 0xFF, args[3], 0, (Integer) args[2]);
            return args[2];
        });
    }

    @Test
    public void at88sc1608ReadAndWrite() throws Exception {
        at88sc1608();
        // Presence answered 1, so IccDetect_Api reports 0 for slot 0.
        CloudposHook.ANSWERS.put("smartCardQueryPresence", args -> 1);
        byte[] data = hexStringToByte("0011223344556677");
        assertEquals(0, at88.IccDetect_Api(0));
        assertEquals(0, at88.powerOn_Api());
        byte[] type = new byte[2];
        assertEquals(0, at88.icc1608CheckCardType_Api(type));
        assertEquals("3BB2", bytes2HexString(type));
        // Per the reads that follow, the handler selects zone 2 before writing, so the data lands
        // in zones[2] at 0x10.
        assertEquals(0, at88.icc1608Write((byte) 2, (byte) 0x10, data)); // zone 2, address 0x10
        byte[] read = new byte[8];
        assertEquals(8, at88.icc1608Read_Api((byte) 2, (byte) 0x10, read));
        assertArrayEquals(data, read);
        // Zone 3 is selected for this read, and its bytes are still zero.
        assertEquals(8, at88.icc1608Read_Api((byte) 3, (byte) 0x10, read));
        assertArrayEquals(new byte[8], read); // another zone
        byte[] conf = new byte[4];
        // Offsets 0x19 to 0x1C hold 0x80 + 0x19 = 0x99 up to 0x9C.
        assertEquals(4, at88.Get1608ConfigZoneData(0x19, 4, conf));
        assertEquals("999A9B9C", bytes2HexString(conf));
        // A zone the card does not select is neither written nor read, so zone 3 is left alone.
        CloudposHook.ANSWERS.put("iccAt88sc1608SelectUserArea", args -> -1);
        assertEquals(-1, at88.icc1608Write((byte) 4, (byte) 0x10, data));
        assertEquals(-1, at88.icc1608Read_Api((byte) 4, (byte) 0x10, read));
        assertEquals(0, at88.powerDown_Api());

        PosType.model = "A90S";
        // On the A90S, both calls give -1.
        assertEquals(-1, at88.icc1608Write((byte) 2, (byte) 0x10, data));
        assertEquals(-1, at88.icc1608Read_Api((byte) 2, (byte) 0x10, read));
    }

    /**
     * Zone 2's access register 0x14 names password set 5 ((0x14 >> 2) & 7): the key is checked
     * against that set.
     */
    @Test
    public void at88sc1608Password() throws Exception {
        at88sc1608();
        byte[] writeKey = hexStringToByte("A1B2C3D4E5F6");
        // The access register is written back through the boxed byte args[1]: 0x14 for zone 2, 0
        // for the rest.
        CloudposHook.ANSWERS.put("iccAt88sc1608ReadAuthority", args -> {
            CloudposHook.setBoxedByte((Byte) args[1], (byte) ((Byte) args[0] == 2 ? 0x14 : 0));
            return 1;
        });
        CloudposHook.ANSWERS.put("iccAt88sc1608VerifyKey", args -> {
            log(sent, "verify", args[0], bytes2HexString((byte[]) args[1]), args[2], args[3]);
            // A wrong key answers -5, and the handler hands that value back unchanged.
            return Arrays.equals((byte[]) args[1], writeKey) ? 1 : -5;
        });
        CloudposHook.ANSWERS.put("iccAt88sc1608Certify", args -> log(sent, "certify"));
        assertEquals(0, at88.powerOn_Api());
        // In the log, the 6 matches the key's 6 bytes and the 5 comes from zone 2's register.
        assertEquals(0, at88.icc1608VerifyKey_Api((byte) 0, writeKey, (byte) 2));
        assertEquals(-5, at88.icc1608VerifyKey_Api((byte) 0, hexStringToByte("000000000000"), (byte) 2));
        assertEquals(0, at88.icc1608SelectUserArea_Api((byte) 2));
        assertEquals(0, at88.icc1608Certify_Api());
        assertEquals(Arrays.asList("verify 0 A1B2C3D4E5F6 6 5", "verify 0 000000000000 6 5", "certify"), sent);
        assertEquals(0, at88.powerDown_Api());
    }

    /** An AT88SC102: app areas 1 and 2 of 64 bytes, each followed by its erase key (6 and 4 bytes). */
    private void at88sc102(byte[][] app, byte[][] ez) {
        // The answers index app and ez by area number, so index 0 is unused.
        CloudposHook.ANSWERS.put("iccAt88sc102CheckCardType", args -> {
            fill(args[0], "3B02");
            return 1;
        });
        // Writes go through copyIn with Byte area and offset, while the read answers take Integer
        // arguments.
        CloudposHook.ANSWERS.put("iccAt88sc102WriteAppArea", args -> copyIn(args, app));
        CloudposHook.ANSWERS.put("iccAt88sc102WriteAppEraseKeyBlock", args -> copyIn(args, ez));
        CloudposHook.ANSWERS.put("iccAt88sc102ReadAppArea", args -> {
            System.arraycopy(app[(Integer) args[0]], (Integer) args[1], args[3], 0, (Integer) args[2]);
            return args[2];
        });
        CloudposHook.ANSWERS.put("iccAt88sc102ReadEraseKeyBlock", args -> {
            System.arraycopy(ez[(Integer) args[0]], (Integer) args[1], args[3], 0, (Integer) args[2]);
            // The erase-key read answers 1, not the length read.
            return 1;
        });
    }

    @Test
    public void at88sc102ReadAndWrite() throws Exception {
        // 64 bytes per app area; ez holds 6 bytes for area 1 and 4 for area 2, with index 0 left
        // null.
        byte[][] app = new byte[3][64];
        byte[][] ez = {null, new byte[6], new byte[4]};
        byte[] test = new byte[2];
        byte[] mfr = new byte[8];
        byte[] protectedBlock = new byte[8];
        at88sc102(app, ez);
        // The test block and manufacturer data are copied whole, sized by the destination array.
        CloudposHook.ANSWERS.put("iccAt88sc102WriteTestBlock", args -> copy(args[0], test));
        CloudposHook.ANSWERS.put("iccAt88sc102ReadTestBlock", args -> copy(test, args[0]));
        CloudposHook.ANSWERS.put("iccAt88sc102WriteCardMfrsData", args -> copy(args[0], mfr));
        // Mode 0 reads the short code 0F0F; any other mode returns the manufacturer data written
        // earlier.
        CloudposHook.ANSWERS.put("iccAt88sc102ReadMfrsCode", args -> (Integer) args[0] == 0 ? fill(args[1], "0F0F")
                : copy(mfr, args[1]));
        CloudposHook.ANSWERS.put("iccAt88sc102WriteCodeProtectedBlock", args -> {
            System.arraycopy(args[2], 0, protectedBlock, (Integer) args[0], (Integer) args[1]);
            return 1;
        });
        CloudposHook.ANSWERS.put("iccAt88sc102ReadCodeProtectedBlock", args -> {
            System.arraycopy(protectedBlock, (Integer) args[0], args[2], 0, (Integer) args[1]);
            return args[1];
        });
        assertEquals(0, at88.powerOn_Api());
        byte[] type = new byte[2];
        assertEquals(0, at88.icc102CheckCardType_Api(type));
        assertEquals("3B02", bytes2HexString(type));
        // 5 bytes from 0x3E: 2 end app area 1, 3 go to the start of its erase key
        byte[] data = hexStringToByte("0102030405");
        assertEquals(0, at88.icc102WriteAppArea_Api((byte) 1, (byte) 0x3E, data));
        assertEquals("0102", bytes2HexString(Arrays.copyOfRange(app[1], 0x3E, 0x40)));
        assertEquals("030405000000", bytes2HexString(ez[1]));
        byte[] read = new byte[5];
        // A read that spans into the erase key returns 0, while the in-area read on area 2 below
        // returns 5, the length asked.
        assertEquals(0, at88.icc102ReadAppArea_Api(1, 0x3E, 5, read));
        assertArrayEquals(data, read);
        assertEquals(0, at88.icc102WriteAppArea_Api((byte) 2, (byte) 0, data));
        assertEquals(5, at88.icc102ReadAppArea_Api(2, 0, 5, read));
        assertArrayEquals(data, read);
        // Erasing 3 bytes from 0x3F covers app[1][0x3F], ez[1][0] and ez[1][1], so a read from
        // 0x3E gives 01 FF FF FF 05.
        assertEquals(0, at88.EarseEzData_Api(1, 0x3F, 3)); // erased bytes read FF
        assertEquals(0, at88.icc102ReadAppArea_Api(1, 0x3E, 5, read));
        assertEquals("01FFFFFF05", bytes2HexString(read));
        // Area 2 with its key spans 0x00 to 0x43 (64 + 4 bytes), so 2 bytes from 0x43 run past the
        // end.
        assertEquals(-242, at88.icc102WriteAppArea_Api((byte) 2, (byte) 0x43, hexStringToByte("0102"))); // past erase key 2

        assertEquals(0, at88.icc102WriteTestBlock_Api(hexStringToByte("A55A")));
        assertEquals("A55A", bytes2HexString(at88.icc102ReadTestBlock_Api()));
        assertEquals(0, at88.icc102WriteCardMfrsData_Api(hexStringToByte("1122334455667788")));
        assertEquals("1122334455667788", bytes2HexString(at88.icc102ReadMfrsLoneCode_Api()));
        assertEquals("0F0F", bytes2HexString(at88.icc102ReadMfrsShortCode_Api()));
        assertEquals(0, at88.icc102WriteCodeProtectedBlock_Api(0, 8, hexStringToByte("C0C1C2C3C4C5C6C7")));
        byte[] code = new byte[4];
        // Offset 2, length 4 of the block C0 to C7 reads C2 to C5.
        assertEquals(4, at88.icc102ReadCodeProtectedBlock_Api(2, 4, code));
        assertEquals("C2C3C4C5", bytes2HexString(code));
        assertEquals(0, at88.powerDown_Api());
    }

    /**
     * The security code (2 bytes) with its 4-bit attempts counter (a miss clears one bit, the
     * right code sets them again), and erase key 1 checked against the key the test gives.
     */
    @Test
    public void at88sc102Password() throws Exception {
        byte[][] app = new byte[3][64];
        byte[][] ez = {null, hexStringToByte("A1A2A3A4A5A6"), new byte[4]};
        byte[][] code = {hexStringToByte("F0F0")};
        // 0x0F sets all four counter bits: four tries.
        int[] attempts = {0x0F};
        at88sc102(app, ez);
        CloudposHook.ANSWERS.put("iccAt88sc102VerifyPwd", args -> {
            boolean ok = Arrays.equals((byte[]) args[0], code[0]);
            // A miss shifts the 4-bit counter left, so 0x0F becomes 0x0E; the right code restores
            // 0x0F.
            attempts[0] = ok ? 0x0F : (attempts[0] << 1) & 0x0F;
            return ok ? 1 : -1;
        });
        CloudposHook.ANSWERS.put("iccAt88sc102UpdatePwd", args -> {
            code[0] = ((byte[]) args[0]).clone();
            return 1;
        });
        CloudposHook.ANSWERS.put("iccAt88sc102ReadPwdErrorCount", args -> attempts[0]);
        CloudposHook.ANSWERS.put("iccAt88sc102ReadErrorCountBlock", args -> {
            ((byte[]) args[0])[0] = (byte) attempts[0];
            return 1;
        });
        assertEquals(0, at88.powerOn_Api());
        assertEquals(-1, at88.icc102VerifyPwd_Api(hexStringToByte("0000")));
        assertEquals(0x0E, at88.icc102ReadPwdErrorCount_Api());
        byte[] counter = new byte[2];
        // The error block answer fills only the first byte, so the 2-byte buffer reads 0E 00.
        assertEquals(0, at88.icc102ReadErrorCountBlock_Api(counter));
        assertEquals("0E00", bytes2HexString(counter));
        assertEquals(0, at88.icc102VerifyPwd_Api(hexStringToByte("F0F0")));
        assertEquals(0x0F, at88.icc102ReadPwdErrorCount_Api());
        assertEquals(0, at88.icc102UpdatePwd_Api(hexStringToByte("1357")));
        // After the update, the old code F0F0 fails and 1357 passes.
        assertEquals(-1, at88.icc102VerifyPwd_Api(hexStringToByte("F0F0")));
        assertEquals(0, at88.icc102VerifyPwd_Api(hexStringToByte("1357")));
        byte[] key = new byte[6];
        // The key comes from ez[1] through the erase-key read answer.
        assertEquals(0, at88.GetEzKey(1, 6, key));
        assertEquals("A1A2A3A4A5A6", bytes2HexString(key));
        // Only a key equal to ez[1] gives 0; changing its last byte gives -1.
        assertEquals(0, at88.Verify102EzKey_Api(1, 6, hexStringToByte("A1A2A3A4A5A6")));
        assertEquals(-1, at88.Verify102EzKey_Api(1, 6, hexStringToByte("A1A2A3A4A5A7")));
        assertEquals(0, at88.powerDown_Api());
    }

    /** An AT24C02 EEPROM of 256 bytes. */
    @Test
    public void at24cxxReadAndWrite() throws Exception {
        // 256 bytes of card memory, addressed by Integer offsets in the read and write answers.
        byte[] eeprom = new byte[256];
        CloudposHook.ANSWERS.put("iccAt24cCheckType", args -> 2);
        CloudposHook.ANSWERS.put("iccAt24cWrite", args -> {
            System.arraycopy(args[1], 0, eeprom, (Integer) args[0], (Integer) args[2]);
            return 1;
        });
        CloudposHook.ANSWERS.put("iccAt24cRead", args -> {
            System.arraycopy(eeprom, (Integer) args[0], args[1], 0, (Integer) args[2]);
            return args[2];
        });
        byte[] data = hexStringToByte("48454C4C4F21");
        assertEquals(0, at24.open_Api());
        assertEquals(2, at24.checkType_Api()); // AT24C02
        assertEquals(0, at24.write_Api(0x10, data, 6));
        byte[] read = new byte[8];
        // The read returns 6, the length the read answer gives back.
        assertEquals(6, at24.read_Api(0x10, read, 6));
        assertArrayEquals(data, Arrays.copyOf(read, 6));
        assertEquals(0, at24.close_Api());

        PosType.model = "A90S";
        assertEquals(-1, at24.open_Api());
        assertEquals(-1, at24.read_Api(0x10, read, 6));
    }

    /** Writes args[3] (length args[2]) into area args[0] of the card at offset args[1]. */
    private static Object copyIn(Object[] args, byte[][] areas) {
        // The area index and offset arrive as Byte and the length as Integer, as the AT88SC102
        // write answers pass them; the answer is 1.
        System.arraycopy(args[3], 0, areas[(Byte) args[0]], (Byte) args[1], (Integer) args[2]);
        return 1;
    }

    /** Copies a whole block in or out; the device answers 1 (done). */
    private static Object copy(Object from, Object to) {
        // The byte count is the destination's length, so the source must hold at least that many
        // bytes; the 2-byte test block copies 2 bytes.
        System.arraycopy(from, 0, to, 0, ((byte[]) to).length);
        return 1;
    }
}
