/*
 * Drives the magnetic-stripe and contact-card handlers of a bound SdkApiServices through whole
 * jobs, first with PosType.model set to A90Z and then to A90S. On the A90Z, each low-level reader
 * call is answered by a lambda registered in CloudposHook.ANSWERS. On the A90S, the PosCardManager
 * simulation fields supply the inserted card and the APDU answers. Hook answers append to the
 * shared sent list, so a test can assert the exact order and arguments of reader calls after a
 * job. The tests change static state (the model, the hook answers, CardService and the
 * PosCardManager fields), and tearDown puts all of it back so no test depends on run order.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.apdu;
import static com.melmerio.appsdk.services.JobTests.assertReply;
import static com.melmerio.appsdk.services.JobTests.fill;
import static com.melmerio.appsdk.services.JobTests.log;
import static com.melmerio.appsdk.services.JobTests.msrCard;
import static com.melmerio.utils.CommonConvert.bytes2HexString;
import static com.melmerio.utils.CommonConvert.hexStringToByte;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.lornelix.CloudposHook;

import com.melmerio.appsdk.api.cards.ICHandler;
import com.melmerio.appsdk.api.cards.MAGHandler;
import com.melmerio.appsdk.api.struct.Apdu;
import com.melmerio.trans.api.CardService;
import com.melmerio.trans.api.constants.PosType;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The magnetic stripe and contact card jobs (CPU cards, SAM slots, SLE4442 and SLE4428 memory
 * cards) as a client app runs them through the bound service, on the A90Z and the A90S.
 */
@RunWith(RobolectricTestRunner.class)
public class MagIcJobsTest {

    /**
     * Track 1 has 29 ASCII characters, so the expected packed swipe carries it with a length byte
     * of 29 after the two BCD tracks.
     */
    private static final String TRACK1 = "B6225881234567^TEST/CARD^2512";
    private static final String TRACK2 = "6225881234567=25121";
    private static final String TRACK3 = "0123456789";
    /**
     * 18 hex digits, so every power-on in these tests must report a 9-byte ATR, seen as atrLen {9,
     * 0}.
     */
    private static final String ATR = "3B6500002063CB6600";
    /**
     * The 4 bytes that MemIccCheck_Api must copy into its output buffer for the SLE4442 on both
     * terminals.
     */
    private static final String SLE_ATR = "A2131091";

    /**
     * Captured when the test instance is built, before any test assigns the static PosType.model,
     * so tearDown can restore it.
     */
    private final String model = PosType.model;
    /**
     * Filled by the hook answers in call order; the expected lists compare against it, so an
     * extra, missing or reordered reader call fails the test.
     */
    private final List<String> sent = new ArrayList<>();
    private ServiceController<SdkApiServices> controller;
    private MAGHandler mag;
    private ICHandler ic;

    @Before
    public void setUp() throws Exception {
        // Both handlers are bound from the one service instance that tearDown destroys.
        controller = ServiceHost.start();
        mag = ServiceHost.bind(controller.get()).getMagHandler();
        ic = ServiceHost.bind(controller.get()).getIcHandler();
    }

    @After
    public void tearDown() throws Exception {
        // Reset field by field because the next test, possibly on the other model, would otherwise
        // see this test's hook answers, open reader or inserted card.
        PosType.model = model;
        CloudposHook.ANSWERS.clear();
        // CardService is closed and its open flag reset before the service is destroyed, so the
        // next test starts with the reader unopened.
        CardService.Close();
        CardService.initOpenFlag();
        // Back to the simulation defaults: no card, every APDU answered 90 00, 1024 zero bytes of
        // memory, PSC FFFFFF with a count of 3.
        PosCardManager.simInsert(0, null);
        PosCardManager.simApdu = apdu -> new byte[] {(byte) 0x90, 0x00};
        PosCardManager.simMemory = new byte[1024];
        PosCardManager.simPsc = hexStringToByte("FFFFFF");
        PosCardManager.simPscCount = 3;
        controller.destroy();
    }

    /** Both terminals pack a swipe as [len][BCD track 2][len][BCD track 3][len][track 1]. */
    @Test
    public void magOpenSwipeReadTracksCloseAndReset() throws Exception {
        // Expected layout worked through: track 2 has 19 characters, giving 10 BCD bytes (length
        // 0x0A); track 3 has 10 digits, giving 5 bytes (0x05); track 1 has 29 ASCII bytes. The
        // total is 11 + 6 + 1 + 29 = 47 bytes.
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // 19 digits: '=' packs as D and the odd last digit is padded with F
        packed.write(hexStringToByte("0A" + "6225881234567D25121F"), 0, 11);
        packed.write(hexStringToByte("05" + TRACK3), 0, 6);
        packed.write(TRACK1.length());
        packed.write(TRACK1.getBytes(), 0, TRACK1.length());
        byte[] expected = packed.toByteArray();
        String[] tracks = {TRACK1, TRACK2, TRACK3};

        PosType.model = "A90Z";
        // Logs each msrOpen call with its argument; the expected list shows that argument is the
        // LRC check flag.
        CloudposHook.ANSWERS.put("msrOpen_int1", args -> log(sent, "open", args));
        msrCard(new int[3], tracks);
        // MagOpen_Api produces the "open true" entry, so the LRC check is on before
        // MagSetCheckLrc_Api is first called.
        assertEquals(0, mag.MagOpen_Api());
        // 255 while no swipe is waiting.
        assertEquals(255, mag.MagSwiped_Api());
        assertEquals(0, mag.MagSetCheckLrc_Api(false));
        CloudposHook.fireEvent(0x3005, 0, 0, null); // the swipe
        // The swipe event is delivered through the main looper, so the looper must be idled before
        // MagSwiped_Api can report the card.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mag.MagSwiped_Api());
        byte[] data = new byte[512];
        byte[] len = new byte[2];
        assertEquals(0x31, mag.MagRead_Api(data, len));
        // The length comes back as two bytes, low first, so 47 reads as {47, 0}.
        assertArrayEquals(new byte[] {(byte) expected.length, 0}, len);
        assertArrayEquals(expected, Arrays.copyOf(data, expected.length));
        // getTrackData_Api returns the plain ASCII track, not the BCD form held in the packed
        // buffer.
        assertArrayEquals(TRACK2.getBytes(), mag.getTrackData_Api(2));
        assertEquals(0, mag.MagGetTradCode_Api(2));
        // the reader is reopened after each swipe, with the LRC check as last set
        assertEquals(Arrays.asList("open true", "open false"), sent);
        // An empty track 3 makes getTrackData_Api(3) return null below.
        msrCard(new int[3], TRACK1, TRACK2, ""); // a card without track 3
        CloudposHook.fireEvent(0x3005, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mag.getTrackData_Api(3));
        assertEquals(0, mag.MagSetCheckLrc_Api(true));
        // MagReset_Api drops the stored tracks, so track 2, which was read earlier, is now null.
        mag.MagReset_Api();
        assertNull(mag.getTrackData_Api(2));
        assertEquals(0, mag.MagClose_Api());
        // After close the swipe state is back at 255.
        assertEquals(255, mag.MagSwiped_Api());

        // On the A90S the card manager supplies the swipe, so no msrOpen answer or looper idling
        // is used.
        PosType.model = "A90S";
        assertEquals(0, mag.MagOpen_Api());
        assertEquals(255, mag.MagSwiped_Api()); // the detection stays armed
        // The A90S attribute lists each track as [track number][length][ASCII bytes], for tracks 1
        // to 3 in order. The service must turn it into the same packed layout as the A90Z, so the
        // same expected bytes are reused.
        ByteArrayOutputStream attribute = new ByteArrayOutputStream();
        for (int t = 1; t <= 3; t++) {
            attribute.write(t);
            attribute.write(tracks[t - 1].length());
            attribute.write(tracks[t - 1].getBytes(), 0, tracks[t - 1].length());
        }
        PosCardInfo card = new PosCardInfo();
        card.mAttribute = attribute.toByteArray();
        PosCardManager.simInsert(4, card);
        // Inserting the card is enough for MagSwiped_Api to report 0.
        assertEquals(0, mag.MagSwiped_Api());
        data = new byte[512];
        len = new byte[2];
        assertEquals(0x31, mag.MagRead_Api(data, len));
        assertArrayEquals(new byte[] {(byte) expected.length, 0}, len);
        assertArrayEquals(expected, Arrays.copyOf(data, expected.length));
        assertEquals(0, mag.MagClose_Api());
        mag.MagReset_Api();
    }

    /** SELECT of PSE 1PAY.SYS.DDF01 on a card in slot 0; the card answers FCI data then 90 00. */
    @Test
    public void icDetectPowerOnExchangePowerOffAndCardType() throws Exception {
        // The 14 ASCII bytes of the PSE name give Lc 0x0E.
        String pse = bytes2HexString("1PAY.SYS.DDF01".getBytes());
        String fci = "6F028400";
        PosType.model = "A90Z";
        // Card present on the A90Z reader; the hooks log open, power on, transmit, power off and
        // close in sent.
        icReader(true);
        CloudposHook.ANSWERS.put("smartCardGetCardType", args -> 8);
        assertEquals(0, ic.IccDetect_Api(0));
        byte[] atr = new byte[64];
        byte[] atrLen = new byte[2];
        // For slot 0, IccInit_Api opens the reader and powers the card on, which gives the "open
        // 0" and "power on 0" entries.
        assertEquals(0, ic.IccInit_Api(0, 3, atr, atrLen));
        assertArrayEquals(new byte[] {9, 0}, atrLen);
        assertEquals(ATR, bytes2HexString(Arrays.copyOf(atr, 9)));
        Apdu apdu = apdu("00A40400", pse);
        // The transmit answer supplies the FCI and 90 00, and assertReply checks that the reply
        // carries the FCI bytes.
        ic.IccIsoCommand_Api(0, apdu);
        assertReply(apdu, fci);
        assertEquals(8, ic.IccGetCardType_Api()); // SLE44X2
        ic.IccPowerOff_Api(0);
        // With presence switched off, IccDetect_Api returns 1 and IccDetectOut_Api returns 0.
        icReader(false);
        assertEquals(1, ic.IccDetect_Api(0));
        assertEquals(0, ic.IccDetectOut_Api(0));
        // frame: header, Lc in 2 bytes low first, data, Le in 2 bytes
        assertEquals(Arrays.asList("open 0", "power on 0", "tx 0 00A40400" + "0E00" + pse + "0000",
                "power off 0", "close 0"), sent);

        PosType.model = "A90S";
        sent.clear();
        PosCardInfo card = new PosCardInfo();
        card.mAttribute = hexStringToByte(ATR);
        PosCardManager.simInsert(1, card);
        // The A90S exchange is answered here instead of by smartCardTransmit, and the raw command
        // bytes are recorded so the framing can be compared.
        PosCardManager.simApdu = a -> {
            sent.add(bytes2HexString(a));
            return hexStringToByte(fci + "9000");
        };
        // The card inserted above, with the ATR as its attribute, is what lets detection and
        // power-on succeed; the same 9-byte ATR comes back.
        assertEquals(0, ic.IccDetect_Api(0));
        atr = new byte[64];
        atrLen = new byte[2];
        assertEquals(0, ic.IccInit_Api(0, 3, atr, atrLen));
        assertArrayEquals(new byte[] {9, 0}, atrLen);
        assertEquals(ATR, bytes2HexString(Arrays.copyOf(atr, 9)));
        apdu = apdu("00A40400", pse);
        ic.IccIsoCommand_Api(0, apdu);
        assertEquals(Arrays.asList("00A40400" + "0E" + pse), sent); // Lc in one byte, no Le when 0
        assertReply(apdu, fci);
        assertEquals(-1, ic.IccGetCardType_Api()); // the facade asks the A90Z reader only
        ic.IccPowerOff_Api(0);
        assertEquals(1, ic.IccDetectOut_Api(0)); // still in the slot
        // Removing the card is what turns IccDetectOut_Api to 0.
        PosCardManager.simInsert(0, null);
        assertEquals(0, ic.IccDetectOut_Api(0));
    }

    /** Port 0x21: SAM slot 1 at baud code 2 (19200 baud), with PPS switched on beforehand. */
    @Test
    public void samSlotsPowerOnExchangeAndAutoReply() throws Exception {
        PosType.model = "A90Z";
        icReader(true);
        // PPS, baud and auto-reply calls are logged with their arguments; in the log, port 0x21
        // appears as slot 1.
        CloudposHook.ANSWERS.put("samSetPpsSupport", args -> log(sent, "pps", args));
        CloudposHook.ANSWERS.put("samSetBaudrate", args -> log(sent, "baud", args));
        CloudposHook.ANSWERS.put("smartCardEnableAutoReply", args -> log(sent, "auto reply", args));
        assertEquals(-1, ic.samSetPpsSupport_Api(0, true)); // slot 0 is the user card
        assertEquals(0, ic.samSetPpsSupport_Api(1, true));
        byte[] atr = new byte[64];
        byte[] atrLen = new byte[2];
        // Per the expected list, port 0x21 opens slot 1 and sets PPS and baud before power-on, and
        // auto reply is switched off right after power-on.
        assertEquals(0, ic.IccInit_Api(0x21, 3, atr, atrLen));
        assertEquals(ATR, bytes2HexString(Arrays.copyOf(atr, 9)));
        Apdu apdu = apdu("00840000", ""); // GET CHALLENGE of 8 bytes
        // Lc is 0 and Le is 8, framed as 0000 then 0800, each in 2 bytes, low first.
        apdu.Le = 8;
        ic.IccIsoCommand_Api(0x21, apdu);
        assertReply(apdu, "6F028400");
        // IcCardSetAutoResp(1, 1) reaches the hook as slot 1, value 1, logged between the exchange
        // and power off.
        assertEquals(0, ic.IcCardSetAutoResp(1, 1));
        ic.IccPowerOff_Api(0x21);
        assertEquals(Arrays.asList("open 1", "pps 1 1", "baud 1 19200", "power on 1", "auto reply 1 0",
                "tx 1 00840000" + "0000" + "0800", "auto reply 1 1", "power off 1", "close 1"), sent);
        assertEquals(0, ic.samSetPpsSupport_Api(1, false));
    }

    /**
     * A simulated SLE4442: 256 bytes of main memory, a 3-byte PSC and its error counter (3 tries
     * as 3 bits); writes need the PSC presented.
     */
    @Test
    public void sle4442PowerCheckReadWriteAndPassword() throws Exception {
        // Each PSC holds a 00 byte, so a PSC cut at its first zero byte would fail the comparison
        // in the verify answer.
        byte[] psc = hexStringToByte("A50F00"); // PSCs that hold a 00 byte
        byte[] newPsc = hexStringToByte("120034");
        byte[] wrong = hexStringToByte("112233");
        byte[] data = hexStringToByte("CAFEBABE");
        byte[] memory = new byte[256];
        byte[][] key = {psc.clone()};
        // Three-bit error counter: 7 (binary 111) means three tries, and each miss shifts it left
        // within 3 bits, so 7 becomes 6 (binary 110).
        int[] counter = {7};
        boolean[] verified = {false};
        PosType.model = "A90Z";
        icReader(true);
        CloudposHook.ANSWERS.put("iccSle4442CheckCardType", args -> fill(args[0], SLE_ATR));
        CloudposHook.ANSWERS.put("iccSle4442Read", args -> {
            // Area 2 answers the error counter in one byte; any other area reads main memory at
            // the unsigned offset args[1]. The answer returns n, the count the service passes
            // back.
            int n = (Integer) args[3];
            if ((Byte) args[0] == 2) {
                ((byte[]) args[2])[0] = (byte) counter[0];
            } else {
                System.arraycopy(memory, (Byte) args[1] & 0xFF, args[2], 0, n);
            }
            return n;
        });
        CloudposHook.ANSWERS.put("iccSle4442Write", args -> {
            // Writes fail until a verify has matched, which is why the first write in sle4442Job
            // returns 1.
            if (!verified[0]) {
                return -1;
            }
            System.arraycopy(args[2], 0, memory, (Byte) args[1] & 0xFF, (Integer) args[3]);
            return 1;
        });
        CloudposHook.ANSWERS.put("iccSle4442VerifyKey", args -> {
            // Only the first three bytes of the presented buffer are compared. A match restores
            // the counter to 7, and a miss drops one bit.
            verified[0] = Arrays.equals(Arrays.copyOf((byte[]) args[0], 3), key[0]);
            counter[0] = verified[0] ? 7 : (counter[0] << 1) & 7;
            return verified[0] ? 1 : -1;
        });
        CloudposHook.ANSWERS.put("iccSle4442ModifyKey", args -> {
            // The new PSC is args[3] cut to args[4] bytes; the final assertion checks that it
            // replaced the key.
            key[0] = Arrays.copyOf((byte[]) args[3], (Integer) args[4]);
            return 1;
        });
        // On the A90Z, one miss leaves the counter at 6 (binary 110, two bits set), and the job
        // expects a count of 2.
        sle4442Job(psc, newPsc, wrong, data, 2);
        assertArrayEquals(newPsc, key[0]);

        PosType.model = "A90S";
        PosCardInfo card = new PosCardInfo();
        card.mAttribute = hexStringToByte(SLE_ATR);
        PosCardManager.simInsert(8, card);
        // The card manager's PSC starts equal to psc, so the same job can present it.
        PosCardManager.simPsc = psc.clone();
        // the card manager gives the error counter's bits: 2 tries left = 0x03
        sle4442Job(psc, newPsc, wrong, data, 3);
        assertArrayEquals(newPsc, PosCardManager.simPsc);
    }

    /** Power on, check (ATR), a wrong then the right PSC, write, read back, change the PSC, power off. */
    private void sle4442Job(byte[] psc, byte[] newPsc, byte[] wrong, byte[] data, int triesAfterOneMiss)
            throws Exception {
        byte slot = 0;
        byte sle4442 = 8;
        byte[] out = new byte[16];
        // Type 8 selects the SLE4442 paths for power-on, check, read, write and PSC handling.
        assertEquals(0, ic.MemIccPowerOn_Api(slot, sle4442));
        assertEquals(0, ic.MemIccCheck_Api(slot, sle4442, 0, out, out.length));
        assertEquals(SLE_ATR, bytes2HexString(Arrays.copyOf(out, 4)));
        assertEquals(1, ic.MemIccWriteData_Api(slot, sle4442, data, 0x20, 4, new byte[16], 4)); // no PSC yet
        // Mode 0 presents the PSC; a wrong one gives 1 and costs one try.
        assertEquals(1, ic.MemIccPwdProc_Api(slot, sle4442, 0, wrong, null, new byte[16], 4));
        byte[] count = new byte[1];
        // The count differs by terminal, so the caller passes the expected value: 2 on the A90Z, 3
        // on the A90S.
        assertEquals(0, ic.Mem4442IccGetPwdCount_Api(count, 1));
        assertEquals(triesAfterOneMiss, count[0]);
        assertEquals(0, ic.MemIccPwdProc_Api(slot, sle4442, 0, psc, null, new byte[16], 4));
        assertEquals(0, ic.MemIccWriteData_Api(slot, sle4442, data, 0x20, 4, new byte[16], 4));
        out = new byte[16];
        assertEquals(4, ic.MemIccReadData_Api(slot, sle4442, 0x20, 4, out, 4));
        assertArrayEquals(data, Arrays.copyOf(out, 4));
        // Asking for 6 bytes with a 16-byte buffer returns 6, the count the card reports, not the
        // 4 bytes written.
        assertEquals(6, ic.MemIccReadData_Api(slot, sle4442, 0x20, 6, new byte[16], 16)); // the card's count
        // Mode 1 changes the PSC from psc to newPsc; the caller then checks that the card holds
        // newPsc.
        assertEquals(0, ic.MemIccPwdProc_Api(slot, sle4442, 1, psc, newPsc, new byte[16], 4));
        assertEquals(0, ic.MemIccPowerOff_Api(slot, sle4442));
    }

    /** A simulated SLE4428: 1 KB of memory and a 2-byte PSC (the A90S handles SLE4442 cards only). */
    @Test
    public void sle4428PowerCheckReadWriteAndPassword() throws Exception {
        // Card memory for the no-protect answers, addressed by an Integer offset.
        byte[] memory = new byte[1024];
        byte slot = 0;
        byte sle4428 = 9;
        PosType.model = "A90Z";
        icReader(true);
        CloudposHook.ANSWERS.put("iccSle4428PowerOn", args -> log(sent, "power on"));
        CloudposHook.ANSWERS.put("iccSle4428PowerDown", args -> log(sent, "power down"));
        // The PSC is checked as two bytes, and only 12 34 passes, so 1235 gives 1 and 1234 gives
        // 0.
        CloudposHook.ANSWERS.put("iccSle4428VerifyKey", args -> (Byte) args[0] == 0x12 && (Byte) args[1] == 0x34 ? 1 : -1);
        CloudposHook.ANSWERS.put("iccSle4428WriteNoProtect", args -> {
            System.arraycopy(args[1], 0, memory, (Integer) args[0], (Integer) args[2]);
            return 1;
        });
        CloudposHook.ANSWERS.put("iccSle4428ReadNoProtect", args -> {
            System.arraycopy(memory, (Integer) args[0], args[1], 0, (Integer) args[2]);
            return args[2];
        });
        byte[] data = hexStringToByte("0102030405");
        assertEquals(0, ic.MemIccPowerOn_Api(slot, sle4428));
        assertEquals(0, ic.MemIccCheck_Api(slot, sle4428, 0, new byte[16], 16));
        assertEquals(1, ic.MemIccPwdProc_Api(slot, sle4428, 0, hexStringToByte("1235"), null, new byte[4], 4));
        assertEquals(0, ic.MemIccPwdProc_Api(slot, sle4428, 0, hexStringToByte("1234"), null, new byte[4], 4));
        assertEquals(1, ic.MemIccPwdProc_Api(slot, sle4428, 1, hexStringToByte("1234"), hexStringToByte("5678"),
                new byte[4], 4)); // changing the SLE4428 PSC is not offered
        // 0x1F0 + 5 stays inside the 1024 bytes of memory.
        assertEquals(0, ic.MemIccWriteData_Api(slot, sle4428, data, 0x1F0, 5, new byte[16], 5));
        byte[] out = new byte[16];
        assertEquals(5, ic.MemIccReadData_Api(slot, sle4428, 0x1F0, 5, out, 0));
        assertArrayEquals(data, Arrays.copyOf(out, 5));
        assertEquals(0, ic.MemIccPowerOff_Api(slot, sle4428));
        // The SLE4428 power-on answer is reached twice in one job before the single power-down, as
        // this list fixes.
        assertEquals(Arrays.asList("power on", "power on", "power down"), sent);
        // Type 10 falls back to the SLE4428 when no SLE4442 opens: reads and power-off go to it.
        byte either = 10;
        // Making the SLE4442 open fail is what sends type 10 to the SLE4428; the memory still
        // holds the bytes written above.
        CloudposHook.ANSWERS.put("iccSle4442Open", args -> -1);
        assertEquals(0, ic.MemIccPowerOn_Api(slot, either));
        assertEquals(5, ic.MemIccReadData_Api(slot, either, 0x1F0, 5, out, 0));
        assertArrayEquals(data, Arrays.copyOf(out, 5));
        assertEquals(0, ic.MemIccPowerOff_Api(slot, either));
        // The extra power-on and power-down pair shows the fallback uses the SLE4428 at both ends
        // of the job.
        assertEquals(Arrays.asList("power on", "power on", "power down", "power on", "power down"), sent);
    }

    /** The A90Z contact reader: a card in the slots or none; power on gives ATR, APDUs answer FCI. */
    private void icReader(boolean present) {
        // present is fixed inside the lambdas; calling icReader again replaces every answer, which
        // is how the IC test takes the card out.
        CloudposHook.ANSWERS.put("smartCardQueryPresence", args -> present ? 1 : 0);
        CloudposHook.ANSWERS.put("smartCardOpen", args -> log(sent, "open", args));
        CloudposHook.ANSWERS.put("smartCardClose", args -> log(sent, "close", args));
        CloudposHook.ANSWERS.put("smartCardPowerOff", args -> log(sent, "power off", args));
        // Power-on logs only the slot and fills the caller's ATR buffer; fill's result is what the
        // service gets back.
        CloudposHook.ANSWERS.put("smartCardPowerOn", args -> {
            log(sent, "power on", args[0]);
            return fill(args[1], ATR);
        });
        CloudposHook.ANSWERS.put("smartCardTransmit", args -> {
            log(sent, "tx " + args[0], bytes2HexString((byte[]) args[1]));
            // The response buffer gets a 2-byte prefix, the FCI and 90 00, and setBoxedInt passes
            // fill's result out through the boxed length in args[3].
            CloudposHook.setBoxedInt((Integer) args[3], fill(args[2], "0400" + "6F028400" + "9000"));
            return 1;
        });
    }
}
