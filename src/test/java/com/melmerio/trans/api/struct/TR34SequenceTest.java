/*
 * Feeds hand-built DER bytes to TR34Sequence.decodeTr34 and checks both the returned tree and the
 * static fields the decoder fills. Tag 0x30 elements become nested TR34Sequence children that
 * carry a layer depth. Primitive elements land in data as byte arrays whose first entry starts
 * with the tag and whose third entry is the value. OCTET STRING contents are routed to static
 * fields according to the OID before them, and a later decode starts without the earlier results.
 * Truncated input throws IllegalArgumentException.
 */
package com.melmerio.trans.api.struct;

import static com.melmerio.appsdk.services.JobTests.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TR34SequenceTest {

    @Test
    public void nestedElementsAndLongFormLengthsBuildTheTree() {
        // 200 bytes need the one-byte 0x81 long form and 300 bytes the two-byte 0x82 form, so both
        // length forms are decoded; "A90" stays in the short form.
        byte[] mid = filled(200, 0x01);
        byte[] big = filled(300, 0x01);
        byte[] root = tlv(0x30, tlv(0x02, mid), tlv(0x30, tlv(0x13, "A90".getBytes()), tlv(0x02, big)));

        TR34Sequence seq = TR34Sequence.decodeTr34(root);

        // The root's length covers its whole encoding, header included.
        assertEquals(root.length, seq.length);
        // The root holds one primitive element and one nested sequence, and the two are counted
        // apart.
        assertEquals(1, seq.data.size());
        assertElement(0x02, mid, seq.data.get(0));
        assertEquals(1, seq.tr34SequenceList.size());
        TR34Sequence child = seq.tr34SequenceList.get(0);
        // One level below the root, the child reports layer 1.
        assertEquals(1, child.layer);
        assertEquals(2, child.data.size());
        assertElement(0x13, "A90".getBytes(), child.data.get(0));
        assertElement(0x02, big, child.data.get(1));
    }

    /** Raw contents go to the field chosen by the OID before them: key, IV then key block, signature. */
    @Test
    public void rawValuesGoWhereThePrecedingOidSays() {
        // Each field gets a different fill byte, so every assertion shows which content landed
        // where.
        byte[] key = filled(256, 0x5A);
        byte[] iv = filled(8, 0x11);
        byte[] block = filled(16, 0x22);
        byte[] sig = filled(128, 0x33);
        byte[] other = filled(4, 0x44);
        // Four inner sequences. The first OID comes before the key, the second before IV and
        // block, and the third before the signature. The last sequence has no OID, and its content
        // goes to ped.
        byte[] envelope = tlv(0x30,
                tlv(0x30, tlv(0x06, hex("2A864886F70D010107")), tlv(0x04, key)),
                tlv(0x30, tlv(0x06, hex("2A864886F70D0307")), tlv(0x04, iv), tlv(0x04, block)),
                tlv(0x30, tlv(0x06, hex("2A864886F70D01010B")), tlv(0x04, sig)),
                tlv(0x30, tlv(0x04, other)));

        TR34Sequence.decodeTr34(envelope);

        assertArrayEquals(key, TR34Sequence.tempPed);
        assertArrayEquals(iv, TR34Sequence.Iv);
        assertArrayEquals(block, TR34Sequence.savePed);
        assertArrayEquals(sig, TR34Sequence.sign);
        assertArrayEquals(other, TR34Sequence.ped);
        // keyType is 1 after this envelope; the AES envelope below turns it to 2.
        assertEquals(1, TR34Sequence.keyType);

        // The AES OID marks an AES key block; a new decode starts without the earlier results.
        TR34Sequence.decodeTr34(tlv(0x30,
                tlv(0x30, tlv(0x06, hex("608648016503040102")), tlv(0x04, iv), tlv(0x04, block))));
        assertEquals(2, TR34Sequence.keyType);
        assertArrayEquals(iv, TR34Sequence.Iv);
        assertArrayEquals(block, TR34Sequence.savePed);
        assertNull(TR34Sequence.tempPed);
        assertNull(TR34Sequence.sign);
    }

    @Test
    public void truncatedInputIsRejected() {
        // Three truncations: a lone tag with no length byte, an outer sequence claiming 5 bytes
        // with 3 present, and an inner sequence claiming 5 bytes with only 3 after its header.
        assertThrows(IllegalArgumentException.class, () -> TR34Sequence.decodeTr34(new byte[] {0x30}));
        assertThrows(IllegalArgumentException.class,
                () -> TR34Sequence.decodeTr34(new byte[] {0x30, 0x05, 0x02, 0x01, 0x01}));
        assertThrows(IllegalArgumentException.class,
                () -> TR34Sequence.decodeTr34(new byte[] {0x30, 0x05, 0x30, 0x05, 0x02, 0x01, 0x01}));
    }

    /**
     * The tag is compared as a signed byte because element[0][0] is a byte.
     */
    private static void assertElement(int tag, byte[] value, byte[][] element) {
        assertEquals((byte) tag, element[0][0]);
        assertArrayEquals(value, element[2]);
    }

    /** DER element: short length below 128, else 0x81 or 0x82 and the length's bytes. */
    private static byte[] tlv(int tag, byte[]... parts) {
        // The parts are joined first because the header needs the total content length.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // For example, n = 300 (0x012C) writes 0x82, then 0x01 from n >> 8, then 0x2C, since
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits. n = 200 writes 0x81 then
        // 0xC8. This holds for lengths up to 0xFFFF.
        if (n >= 0x100) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 0x80) {
            out.write(0x81);
        }
        out.write(n);
        out.write(content.toByteArray(), 0, n);
        return out.toByteArray();
    }

    private static byte[] filled(int length, int value) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) value);
        return b;
    }
}
