/*
 * Runs the contactless handler's jobs from a bound service under Robolectric, switching the static
 * PosType.model between "A90Z" and "A90S" to choose which simulated reader answers. For A90Z,
 * CloudposHook.ANSWERS maps reader call names to lambdas that fill the caller's buffers, log to
 * sent or copy into local arrays. For A90S, the static sim fields of PosCardManager play the card.
 * These statics are shared by every test, so tearDown closes the handler under both models and
 * resets all of them before destroying the service.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.apdu;
import static com.melmerio.appsdk.services.JobTests.fill;
import static com.melmerio.appsdk.services.JobTests.log;
import static com.melmerio.utils.CommonConvert.bytes2HexString;
import static com.melmerio.utils.CommonConvert.hexStringToByte;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import cn.com.lornelix.CloudposHook;

import com.melmerio.appsdk.api.cards.PICCHandler;
import com.melmerio.appsdk.api.interfaces.IContactlessCallback;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contactless (PICC) jobs as a client app runs them through the bound service: on the A90Z
 * the "cloudpos" stand-in plays the reader, on the A90S the SDK's card manager stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PiccJobsTest {

    /**
     * Four-byte serial in hex; the A90Z serial-number stub puts a length byte 04 in front of it.
     */
    private static final String UID = "8A2B3C4D";
    /**
     * Taken before any test changes the static model, so tearDown can put it back.
     */
    private final String model = PosType.model;
    /**
     * Records, in order, each simulated reader call and callback event; tests assert on it by
     * index or as a whole list, so the order of jobs within a test matters.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Kept so tearDown can destroy the started service.
     */
    private ServiceController<SdkApiServices> controller;
    private PICCHandler picc;

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        picc = ServiceHost.bind(controller.get()).getPiccHandler();
    }

    @After
    public void tearDown() throws Exception {
        // Tests open the handler under both models, so the close runs once with each model value
        // before the statics are reset.
        for (String m : new String[] {"A90Z", "A90S"}) {
            PosType.model = m;
            picc.PiccClose_Api();
        }
        PosType.model = model;
        // Restores the simulator defaults: no card, every APDU answered 90 00, a fresh 1024-byte
        // memory and the M1 key FFFFFFFFFFFF.
        CloudposHook.ANSWERS.clear();
        PosCardManager.simInsert(0, null);
        PosCardManager.simApdu = apdu -> new byte[] {(byte) 0x90, 0x00};
        PosCardManager.simMemory = new byte[1024];
        PosCardManager.simM1Key = hexStringToByte("FFFFFFFFFFFF");
        CardService.initOpenFlag();
        controller.destroy();
    }

    @Test
    public void openSearchDetectAndClose() throws Exception {
        PosType.model = "A90Z";
        cardInField(true);
        // The attach answer written into args[1] is the same 0578807002 that the warm reset later
        // returns as the ATS.
        CloudposHook.ANSWERS.put("contactlessCardAttachTarget", args -> fill(args[1], "0578807002"));
        CloudposHook.ANSWERS.put("contactlessGetCardSerialNo", args -> fill(args[0], "04" + UID));
        CloudposHook.ANSWERS.put("contactlessCardGetCardInfo", args -> {
            fill(args[0], "00040008");
            return fill(args[1], UID);
        });
        // The close stub logs its arguments; the expected "close 0" shows the close passes 0.
        CloudposHook.ANSWERS.put("contactlessCardClose", args -> log(sent, "close", args));
        byte[] type = new byte[2];
        // One length byte plus room for up to ten UID bytes; the A90S part fills a length byte of
        // 07 and seven bytes.
        byte[] uid = new byte[11];
        assertEquals(2, picc.PiccCheck_Api(0, type, uid)); // not open yet
        assertEquals(0, picc.PiccOpen_Api());
        assertEquals(0, picc.PiccCheck_Api(0, type, uid));
        // The search stub reported 'A', yet the type buffer comes back as the two bytes 'A', 'C'.
        assertArrayEquals(new byte[] {'A', 'C'}, type);
        // The UID buffer takes the serial stub's answer as-is: length byte 04, then the four UID
        // bytes.
        assertEquals("04" + UID, bytes2HexString(Arrays.copyOf(uid, 5)));
        byte[] version = new byte[4];
        byte[] serial = new byte[10];
        // Expects 4, matching the four serial bytes the info stub wrote into its second buffer.
        assertEquals(4, picc.PiccGetCardInfo_Api(version, serial, new byte[4], new byte[4]));
        assertEquals("00040008", bytes2HexString(version));
        assertEquals(UID, bytes2HexString(Arrays.copyOf(serial, 4)));
        CloudposHook.ANSWERS.put("contactlessCardReset", args -> fill(args[1], "0578807002"));
        byte[] ats = new byte[16];
        assertEquals(0, picc.PiccRest_Api(0, ats)); // warm reset: the card's ATS again
        assertEquals("0578807002", bytes2HexString(Arrays.copyOf(ats, 5)));
        // Returns 2 while the search stub still finds a card; once cardInField(false) swaps the
        // answer, remove returns 0.
        assertEquals(2, picc.PiccRemove_Api()); // still in the field
        cardInField(false);
        assertEquals(0, picc.PiccRemove_Api());
        assertEquals(0, picc.PiccHalt_Api());
        assertEquals(0, picc.PiccClose_Api());
        // Only the close stub logs in this part, so a single entry shows close ran exactly once.
        assertEquals(Arrays.asList("close 0"), sent);
        assertEquals(2, picc.PiccCheck_Api(0, type, uid));

        PosType.model = "A90S";
        assertEquals(0, picc.PiccOpen_Api());
        assertEquals(255, picc.PiccCheck_Api(0, type, uid)); // no card yet: the detection stays armed
        PosCardInfo card = new PosCardInfo();
        card.mCardType = 'A';
        // The 00 byte inside the UID checks that the seven bytes are copied whole, with the 07
        // length in front, not cut at the zero.
        card.mSerialNum = hexStringToByte("0400C1D2E3F401"); // a 7-byte UID with a 00 byte
        PosCardManager.simInsert(2, card);
        type = new byte[2];
        uid = new byte[11];
        assertEquals(0, picc.PiccCheck_Api(0, type, uid));
        assertEquals('A', type[0]);
        assertEquals("07" + "0400C1D2E3F401", bytes2HexString(Arrays.copyOf(uid, 8)));
        assertEquals(2, picc.PiccRemove_Api());
        // Takes the card away again, the same call tearDown uses to reset.
        PosCardManager.simInsert(0, null);
        assertEquals(0, picc.PiccRemove_Api());
        assertEquals(0, picc.PiccClose_Api());
    }

    /** SELECT of PSE 2PAY.SYS.DDF01; the card answers FCI data then 90 00. */
    @Test
    public void exchangeApdusInApduAndRawForms() throws Exception {
        // The PSE name is 14 bytes, which is why the frame below carries Lc 0E.
        String pse = bytes2HexString("2PAY.SYS.DDF01".getBytes());
        String fci = "6F0A840E";
        PosType.model = "A90Z";
        cardInField(true);
        assertEquals(0, picc.PiccOpen_Api());
        CloudposHook.ANSWERS.put("contactlessCardTransmit", args -> {
            log(sent, "tx " + args[0], new Object[] {bytes2HexString((byte[]) args[1])});
            // The log runs before the size check, so sent.size() is 1 on the first transmit only.
            // That answer carries a two-byte length 0400, low byte first (4), then the FCI and 90
            // 00; later calls get 0A0B9000 with no length.
            return fill(args[2], sent.size() == 1 ? "0400" + fci + "9000" : "0A0B9000");
        });
        Apdu apdu = apdu("00A40400", pse);
        picc.PiccIsoCommand_Api(apdu);
        // frame: header, Lc in 2 bytes low first, data, Le in 2 bytes
        assertEquals("tx 0 00A40400" + "0E00" + pse + "0000", sent.get(0));
        assertReply(apdu, fci);

        byte[] resp = new byte[16];
        // The array holds seven bytes but only five are passed as the length, so the trailing FFFF
        // never reaches the reader.
        byte[] cmd = hexStringToByte("00B2010C00" + "FFFF");
        // Expects 4: the stub's whole answer, status bytes included, is copied to resp.
        assertEquals(4, picc.PiccIsoCommandType_Api(0, cmd, 5, resp));
        assertEquals("tx 0 00B2010C00", sent.get(1));
        assertEquals("0A0B9000", bytes2HexString(Arrays.copyOf(resp, 4)));
        assertEquals(4, picc.CommCardCommand_Api(hexStringToByte("3004"), 2, resp));
        // String concatenation writes the channel 0xa308 in decimal, matching the int the reader
        // receives.
        assertEquals("tx " + 0xa308 + " 3004", sent.get(2));
        // ISO case 2 command for the ID card (SAM): Le from its fifth byte
        CloudposHook.ANSWERS.put("contactlessCardTransmit", args -> {
            log(sent, "tx", new Object[] {bytes2HexString((byte[]) args[1])});
            return fill(args[2], "0800" + "0102030405060708" + "9000");
        });
        resp = new byte[32];
        // Header 00360000 with Le 08 becomes Lc 0000 and Le 0800 in the frame. Expects 10: eight
        // data bytes plus 90 00, with the 0800 length prefix dropped.
        assertEquals(10, picc.SidCardCommand_Api(hexStringToByte("0036000008"), 5, resp));
        assertEquals("tx 00360000" + "0000" + "0800", sent.get(3));
        assertEquals("0102030405060708" + "9000", bytes2HexString(Arrays.copyOf(resp, 10)));

        PosType.model = "A90S";
        PosCardInfo card = new PosCardInfo();
        card.mCardType = 'A';
        PosCardManager.simInsert(2, card);
        // Under A90S every APDU goes through this hook, which logs the raw command and answers
        // with the FCI and 90 00.
        PosCardManager.simApdu = a -> {
            sent.add(bytes2HexString(a));
            return hexStringToByte(fci + "9000");
        };
        assertEquals(0, picc.PiccOpen_Api());
        apdu = apdu("00A40400", pse);
        picc.PiccIsoCommand_Api(apdu);
        // Index 4 because the A90Z part left four entries in sent.
        assertEquals("00A40400" + "0E" + pse, sent.get(4)); // Lc in one byte, no Le
        assertReply(apdu, fci);
    }

    @Test
    public void mifareClassicAuthenticateReadWriteAndValues() throws Exception {
        byte[] key = hexStringToByte("A0A1A2A3A4A5");
        byte[] block = hexStringToByte("00112233445566778899AABBCCDDEEFF");
        // 64 blocks of 16 bytes; the read and write stubs address it at block * 16.
        byte[] memory = new byte[64 * 16];
        PosType.model = "A90Z";
        cardInField(true);
        // Logs block, key type and key hex. The expected list shows 'A' sent as 0 and lowercase
        // 'b' as 1.
        CloudposHook.ANSWERS.put("contactlessM1VerifyKey", args -> log(sent, "auth", args[0], args[1], bytes2HexString((byte[]) args[2])));
        CloudposHook.ANSWERS.put("contactlessM1WriteBlock", args -> {
            System.arraycopy(args[1], 0, memory, (Integer) args[0] * 16, 16);
            return 1;
        });
        CloudposHook.ANSWERS.put("contactlessM1ReadBlock", args -> {
            System.arraycopy(memory, (Integer) args[0] * 16, args[1], 0, 16);
            return 1;
        });
        CloudposHook.ANSWERS.put("contactlessM1Operate", args -> log(sent, "op", args));
        assertEquals(0, picc.PiccOpen_Api());
        assertEquals(0, picc.M1Authority_Api('A', 4, key));
        assertEquals(0, picc.M1Authority_Api('b', 7, key));
        assertEquals(Arrays.asList("auth 4 0 A0A1A2A3A4A5", "auth 7 1 A0A1A2A3A4A5"), sent);
        assertEquals(0, picc.M1WriteBlock_Api(5, block));
        byte[] read = new byte[16];
        assertEquals(0, picc.M1ReadBlock_Api(5, read));
        assertArrayEquals(block, read);
        // value operations: 0x2B add, 0x2D take away, on block 5 with the result kept in block 6
        assertEquals(0, picc.M1IncreaseValue_Api(5, 100, 6));
        assertEquals(0, picc.M1DecreaseValue_Api(5, 30, 6));
        // The opcodes show in decimal: 43 is 0x2B and 45 is 0x2D. subList(2, 4) skips the two auth
        // entries.
        assertEquals(Arrays.asList("op 43 5 100 6", "op 45 5 30 6"), sent.subList(2, 4));

        PosType.model = "A90S";
        PosCardInfo card = new PosCardInfo();
        card.mCardType = 'M';
        PosCardManager.simInsert(2, card);
        // The simulated card accepts only this key, which is why the FF key below fails with -1.
        PosCardManager.simM1Key = key;
        assertEquals(0, picc.PiccOpen_Api());
        assertEquals(0, picc.M1Authority_Api('A', 4, key));
        assertEquals(-1, picc.M1Authority_Api('A', 4, hexStringToByte("FFFFFFFFFFFF")));
        assertEquals(0, picc.M1WriteBlock_Api(5, block));
        read = new byte[16];
        assertEquals(0, picc.M1ReadBlock_Api(5, read));
        assertArrayEquals(block, read);
        // the facade sends value operations to the A90Z reader only
        assertEquals(1, picc.M1IncreaseValue_Api(5, 100, 6));
        assertEquals(1, picc.M1DecreaseValue_Api(5, 30, 6));
    }

    /** A simulated NTAG: pages of 4 bytes, reads of 4 pages, version, signature and read counter. */
    @Test
    public void ntagReadWriteFastReadInfoSignatureAndCounter() throws Exception {
        // Each byte holds its own index modulo 256, so page n starts with byte 4n; page 4 reads 10
        // 11 12 13.
        byte[] pages = new byte[256 * 4];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (byte) i;
        }
        PosType.model = "A90Z";
        CloudposHook.ANSWERS.put("contactlessCardNtagAuth", args -> {
            log(sent, "pwd", bytes2HexString((byte[]) args[0]));
            return fill(args[1], "ABCD");
        });
        CloudposHook.ANSWERS.put("contactlessCardNtagWrite", args -> {
            // Copies args[2] bytes, the length the handler passes, to page args[0].
            System.arraycopy(args[1], 0, pages, (Integer) args[0] * 4, (Integer) args[2]);
            return 1;
        });
        CloudposHook.ANSWERS.put("contactlessCardNtagRead", args -> {
            // A read always returns four pages (16 bytes) starting at the requested page.
            System.arraycopy(pages, (Integer) args[0] * 4, args[1], 0, 16);
            return 16;
        });
        CloudposHook.ANSWERS.put("contactlessCardNtagFastRead", args -> {
            int start = (Integer) args[0] * 4;
            // Pages args[0] to args[1] inclusive. For pages 5 to 7: (7 + 1) * 4 - 5 * 4 = 32 - 20
            // = 12 bytes.
            int len = ((Integer) args[1] + 1) * 4 - start;
            System.arraycopy(pages, start, args[2], 0, len);
            return len;
        });
        CloudposHook.ANSWERS.put("contactlessCardNtagGetVersion", args -> fill(args[0], "0004040201001303"));
        CloudposHook.ANSWERS.put("contactlessCardNtagReadSig", args -> fill(args[0], repeat("5A", 32)));
        CloudposHook.ANSWERS.put("contactlessCardNtagGetReadCount", args -> fill(args[0], "2A0100"));

        byte[] pack = new byte[2];
        // Expects 2, the length of the PACK ABCD the stub returns.
        assertEquals(2, picc.NTAGAuthority_Api(hexStringToByte("11223344"), pack));
        assertEquals(Arrays.asList("pwd 11223344"), sent);
        assertEquals("ABCD", bytes2HexString(pack));
        assertEquals(1, picc.NTAGWriteData_Api(5, hexStringToByte("DEADBEEF")));
        byte[] data = new byte[16];
        assertEquals(16, picc.NTAGReadData_Api(4, data));
        // Page 4 keeps its initial bytes, page 5 holds the value just written, and pages 6 and 7
        // are untouched.
        assertEquals("10111213" + "DEADBEEF" + "18191A1B" + "1C1D1E1F", bytes2HexString(data));
        byte[] fast = new byte[32];
        assertEquals(12, picc.NTAGFastReadData_Api(5, 7, fast));
        assertEquals("DEADBEEF" + "18191A1B" + "1C1D1E1F", bytes2HexString(Arrays.copyOf(fast, 12)));
        // The version comes back in a Bundle under the key "ntagCardVersion", not in a buffer.
        Bundle info = picc.NTAGGetCardInfo_Api();
        assertEquals("0004040201001303", bytes2HexString(info.getByteArray("ntagCardVersion")));
        byte[] sign = new byte[32];
        assertEquals(32, picc.NTAGReadSign_Api(sign));
        assertEquals(repeat("5A", 32), bytes2HexString(sign));
        byte[] count = new byte[3];
        assertEquals(3, picc.NTAGReadCount_Api(count));
        assertEquals("2A0100", bytes2HexString(count)); // 298, low byte first
    }

    /**
     * Search mode 'I' finds an ID card and reads its serial number with the card's command
     * 00 36 00 00 08; reading its message and image the facade documents as not supported: -1 and
     * no image.
     */
    @Test
    public void idCardMessageAndImageOverRf() throws Exception {
        PosType.model = "A90Z";
        CloudposHook.ANSWERS.put("contactlessCardSearchTargetBegin", args -> {
            // This search reports 'D'. With search mode 'I', the check then sends the ID card's
            // serial command.
            CloudposHook.setBoxedInt((Integer) args[0], 'D');
            return 1;
        });
        CloudposHook.ANSWERS.put("contactlessCardTransmit", args -> {
            log(sent, "tx", bytes2HexString((byte[]) args[1]));
            return fill(args[2], "0800" + "0102030405060708" + "9000");
        });
        assertEquals(0, picc.PiccOpen_Api());
        byte[] uid = new byte[16];
        assertEquals(0, picc.PiccCheck_Api('I', new byte[2], uid));
        assertEquals(Arrays.asList("tx 00360000" + "0000" + "0800"), sent);
        // The UID buffer gets the length 08 and the eight data bytes; the 90 00 status is not
        // copied.
        assertEquals("08" + "0102030405060708", bytes2HexString(Arrays.copyOf(uid, 9)));
        // Both models are checked, and each gives -1 and a null image.
        for (String m : new String[] {"A90Z", "A90S"}) {
            PosType.model = m;
            byte[][] f = new byte[12][64];
            assertEquals(-1, picc.getIDCardMsg(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11]));
            assertNull(picc.getIDCardImage());
        }
    }

    /** The URI record is kept by the reader as prefix (32), URL (620) and suffix (32) slots. */
    @Test
    public void nfcCardEmulationListenStopAndUri() throws Exception {
        // 684 = 32 + 620 + 32, the three slots back to back.
        byte[] stored = new byte[684];
        PosType.model = "A90Z";
        // The logged hex of both arrays is empty for NFCListenStart_Api, which gives the double
        // spaces in "listen 0  0  0".
        CloudposHook.ANSWERS.put("contactlessCardEmulationListenStart", args -> log(sent, "listen", args[0],
                bytes2HexString((byte[]) args[1]), args[2], bytes2HexString((byte[]) args[3]), args[4]));
        CloudposHook.ANSWERS.put("contactlessCardEmulationListenStop", args -> log(sent, "stop"));
        CloudposHook.ANSWERS.put("contactlessCardEmulationWriteRightControl", args -> log(sent, "lock", args[0]));
        CloudposHook.ANSWERS.put("contactlessCardEmulationWriteUriInfo", args -> {
            // Copies args[1] bytes of the packed record into the stored slots.
            System.arraycopy(args[0], 0, stored, 0, (Integer) args[1]);
            return 1;
        });
        CloudposHook.ANSWERS.put("contactlessCardEmulationReadUriInfo", args -> {
            // Hands back all 684 bytes, and the handler splits them into the three caller buffers.
            System.arraycopy(stored, 0, args[0], 0, stored.length);
            return stored.length;
        });
        assertEquals(1, picc.NFCListenStart_Api());
        assertEquals(1, picc.NFCPowerControl_Api(true));
        assertEquals(1, picc.NFCWriteUriInfo_Api("https://www.".getBytes(), "example".getBytes(), ".com/pay".getBytes()));
        byte[] prefix = new byte[32];
        byte[] url = new byte[620];
        byte[] suffix = new byte[32];
        assertEquals(684, picc.NFCReadUriInfo_Api(prefix, url, suffix));
        assertEquals("https://www.", new String(prefix, 0, 12));
        // Shows the prefix slot is zero-padded after its 12 characters.
        assertEquals(0, prefix[12]);
        assertEquals("example", new String(url, 0, 7));
        assertEquals(".com/pay", new String(suffix, 0, 8));
        assertEquals(1, picc.NFCListenStop_Api());
        // Unlike NFCListenStart_Api, this passes the caller's mode, data and lengths through to
        // the reader, as the last log entry shows.
        assertEquals(1, picc.cardEmulationListenStart(1, hexStringToByte("D1"), 1, hexStringToByte("0102"), 2));
        assertEquals(Arrays.asList("listen 0  0  0", "lock 1", "stop", "listen 1 D1 1 0102 2"), sent);
    }

    @Test
    public void contactlessCallbackHearsTheReadersEvents() throws Exception {
        PosType.model = "A90Z";
        picc.setPiccCallBack_api(new IContactlessCallback.Stub() {
            @Override public void onCardInsert(int cardType) { sent.add("insert " + cardType); }
            @Override public void onSearchTimeOut() { sent.add("timeout"); }
            @Override public void onCollision() { sent.add("collision"); }
            @Override public void onCardContact(int cardType) { sent.add("contact " + Integer.toHexString(cardType)); }
            @Override public void onCeModeCardRead() { sent.add("ce read"); }
        });
        // Event codes map as follows: 1 to insert with the type in the second argument, 2 to
        // collision, 3 to timeout, 0x3021 to contact and 0x30b5 to the card-emulation read.
        assertEquals(0, picc.PiccOpen_Api()); // the open keeps the callback set before it
        CloudposHook.fireEvent(1, 3, 0, null);
        CloudposHook.fireEvent(2, 0, 0, null);
        CloudposHook.fireEvent(3, 0, 0, null);
        CloudposHook.fireEvent(0x3021, 0, 0, null);
        CloudposHook.fireEvent(0x30b5, 0, 0, null);
        // The events are delivered through the main looper, so it must be drained before sent is
        // checked, or the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("insert 3", "collision", "timeout", "contact 3021", "ce read"), sent);
    }

    /** The A90Z reader's search: a type A card in the field, or none. */
    private static void cardInField(boolean present) {
        // Replaces any earlier search answer; because the lambda captures present, calling this
        // mid-test changes what later searches see.
        CloudposHook.ANSWERS.put("contactlessCardSearchTargetBegin", args -> {
            if (!present) {
                // Returning 0 means the search found nothing; a card sets the boxed type to 'A'
                // and returns 1.
                return 0;
            }
            CloudposHook.setBoxedInt((Integer) args[0], 'A');
            return 1;
        });
    }

    private static void assertReply(Apdu apdu, String data) {
        JobTests.assertReply(apdu, data);
        // Adds a check of the output length in bytes: "6F0A840E" is 8 hex digits, so lenOut must
        // be 4.
        assertEquals(data.length() / 2, apdu.lenOut);
    }

    private static String repeat(String s, int n) {
        // n NUL characters, each replaced by s; repeat("5A", 32) gives 64 hex digits, the 32-byte
        // signature.
        return new String(new char[n]).replace("\0", s);
    }
}
