/*
 * Drives A90S card sessions through the static MagCardApi, IcApi and PiccApi facades against the
 * PosCardManager simulator. A facade call made before any card is present reports no card.
 * simInsert then hands the reader a card of a given type, and the next facade call reads that
 * card's mAttribute or serial number. tearDown closes CardService and resets its open flag. It
 * also removes the simulated card, restores an APDU answer of 9000 and puts the model back, so
 * each test starts with no card and no session.
 */
package com.melmerio.trans.api;

import static com.melmerio.appsdk.services.JobTests.apdu;
import static com.melmerio.appsdk.services.JobTests.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melmerio.trans.api.constants.PosType;
import com.melmerio.trans.api.struct.ApduResp;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The A90S card session: CardService arms one detection on the shared reader, the card manager
 * reports the card, and the magnetic, IC and contactless facades read what it reported.
 */
@RunWith(RobolectricTestRunner.class)
public class CardServiceTest {

    /**
     * Saved when the test instance is built, so tearDown can restore the model that other tests
     * expect.
     */
    private final String model = PosType.model;

    @Before
    public void setUp() {
        PosType.model = "A90S";
    }

    @After
    public void tearDown() {
        CardService.Close();
        CardService.initOpenFlag();
        PosCardManager.simInsert(0, null);
        PosCardManager.simApdu = apdu -> new byte[] {(byte) 0x90, 0x00};
        PosType.model = model;
    }

    /** Packed as on the A90Z: [len][BCD track 2][len][BCD track 3][len][track 1]; read once. */
    @Test
    public void swipedCardIsPackedLikeTheA90ZAndReadOnce() {
        String track1 = "B6225881234567^TEST/CARD^2512";
        String track2 = "6225881234567=25121";
        String track3 = "0123456789";
        assertEquals(0, MagCardApi.MagOpen_Api());
        byte[] data = new byte[512];
        byte[] len = new byte[2];
        // No card has been inserted yet, so the read reports 0x37, the same code the final read
        // returns once the swipe has been consumed.
        assertEquals(0x37, MagCardApi.MagRead_Api(data, len));

        ByteArrayOutputStream attribute = new ByteArrayOutputStream();
        // Builds the reader attribute as [track number][length][ASCII track] for tracks 1 to 3 in
        // turn; for example, track 3 becomes 03 0A followed by its ten digits.
        for (int t = 1; t <= 3; t++) {
            byte[] text = (t == 1 ? track1 : t == 2 ? track2 : track3).getBytes();
            attribute.write(t);
            attribute.write(text.length);
            attribute.write(text, 0, text.length);
        }
        PosCardInfo card = new PosCardInfo();
        card.mAttribute = attribute.toByteArray();
        // The card is inserted after the first read, so the next read finds this card.
        PosCardManager.simInsert(4, card);

        assertEquals(0x31, MagCardApi.MagRead_Api(data, len));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Track 2 has 19 characters, so its BCD form is 10 bytes: '=' packs as D and the odd last
        // digit is padded with F. With the leading length byte 0x0A, that makes 11 bytes.
        expected.write(hex("0A622588123456" + "7D25121F"), 0, 11);
        expected.write(hex("050123456789"), 0, 6);
        expected.write(track1.length());
        expected.write(track1.getBytes(), 0, track1.length());
        // The total is 11 + 6 + (1 + 29) = 47 bytes, written low byte first into the two-byte
        // length.
        assertArrayEquals(new byte[] {(byte) expected.size(), 0}, len);
        assertArrayEquals(expected.toByteArray(), Arrays.copyOf(data, expected.size()));
        // The swiped card has already been handed out, so a third read is back to 0x37.
        assertEquals(0x37, MagCardApi.MagRead_Api(data, len));
    }

    /** Detect, power on (ATR and its length), then short APDUs: Lc and Le go out only when set. */
    @Test
    public void icCardIsDetectedPoweredOnAndAnswersApdus() {
        // Detecting with no card returns 1; once the card with the 9-byte ATR is inserted, the
        // next detect returns 0.
        assertEquals(1, IcApi.IccDetect_Api(0));
        PosCardInfo card = new PosCardInfo();
        card.mAttribute = hex("3B6500002063CB6600");
        PosCardManager.simInsert(1, card);
        assertEquals(0, IcApi.IccDetect_Api(0));

        byte[] atr = new byte[64];
        byte[] atrLen = new byte[2];
        // The ATR is copied from mAttribute, and its length, 9, is written as two bytes with the
        // low byte first.
        assertEquals(0, IcApi.IccInit_Api(0, 3, atr, atrLen));
        assertArrayEquals(new byte[] {9, 0}, atrLen);
        assertArrayEquals(card.mAttribute, Arrays.copyOf(atr, 9));

        List<String> sent = new ArrayList<>();
        // Records each APDU the facade sends in hex and answers every one with 4 data bytes
        // followed by status 9000.
        PosCardManager.simApdu = apdu -> {
            sent.add(hex(apdu));
            return hex("6F028400" + "9000");
        };
        ApduResp resp = new ApduResp();
        IcApi.IccIsoCommand_Api(0, apdu("00A40400", "3F00", 0), resp);
        IcApi.IccIsoCommand_Api(0, apdu("00B00000", "", 0x10), resp);
        // The SELECT carries Lc 02 and data 3F00 but no Le, because Le was 0; the READ BINARY has
        // no data, so only Le 10 follows its header.
        assertEquals(Arrays.asList("00A40400023F00", "00B0000010"), sent);
        assertEquals(1, resp.readCardDataOk);
        assertEquals(4, resp.lenOut);
        assertArrayEquals(hex("6F028400"), Arrays.copyOf(resp.dataOut, 4));
        assertEquals((byte) 0x90, resp.sWA);
        assertEquals(0, resp.sWB);

        // When the reader returns null, the exchange fails and readCardDataOk is set to 0xAA
        // instead of 1.
        PosCardManager.simApdu = apdu -> null;
        resp = new ApduResp();
        IcApi.IccIsoCommand_Api(0, apdu("00B00000", "", 0x10), resp);
        assertEquals((byte) 0xAA, resp.readCardDataOk);
    }

    /** A detection armed with no card reports a card put there later: type, and UID after its length. */
    @Test
    public void contactlessCardGivesTypeAndLengthPrefixedUid() {
        assertEquals(0, PiccApi.PiccOpen_Api());
        byte[] type = new byte[4];
        byte[] uid = new byte[11];
        // 255 means no card is present; the later simInsert supplies the card that the next check
        // reports.
        assertEquals(255, PiccApi.PiccCheck_Api(0, type, uid));

        PosCardInfo card = new PosCardInfo();
        card.mCardType = 'A';
        card.mSerialNum = hex("8A2B3C4D");
        PosCardManager.simInsert(2, card);
        assertEquals(0, PiccApi.PiccCheck_Api(0, type, uid));
        assertEquals('A', type[0]);
        // The 4-byte serial number comes back prefixed by its length, 04, and the card type
        // character is placed in type[0].
        assertArrayEquals(hex("048A2B3C4D"), Arrays.copyOf(uid, 5));
    }
}
