/*
 * Checks MagCardApiBY, which turns reader events into a packed card. swipe fires an event through
 * CloudposHook and then idles the main looper, so whatever the event posted runs before the test
 * reads. The tracks come from msrCard, and MagRead_Api returns 0x31 with the packed tracks, or
 * 0x37 when no usable swipe is pending. setUp resets and opens the reader, while tearDown closes
 * and resets it and clears the hook answers, so no swipe carries over between tests.
 */
package com.melmerio.trans.api;

import static com.melmerio.appsdk.services.JobTests.msrCard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.lornelix.CloudposHook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A swipe event makes the facade read the three tracks; MagRead_Api then hands out the packed card. */
@RunWith(RobolectricTestRunner.class)
public class MagCardApiBYTest {

    /**
     * Event codes given to fireEvent: the first signals a completed swipe, the second a swipe
     * error from the reader.
     */
    private static final int MAGIC_CARD_SWIPED = 0x3005;
    private static final int MAGIC_CARD_SWIPE_ERROR = 0x3012;
    private static final String TRACK1 = "B6225881234567^TEST/CARD^2512";
    private static final String TRACK2 = "6225881234567=25121";
    private static final String TRACK3 = "0123456789";

    @Before
    public void setUp() {
        MagCardApiBY.MagReset_Api();
        assertEquals(0, MagCardApiBY.MagOpen_Api());
    }

    @After
    public void tearDown() {
        MagCardApiBY.MagClose_Api();
        MagCardApiBY.MagReset_Api();
        CloudposHook.ANSWERS.clear();
    }

    @Test
    public void swipePacksTrack2AndTrack3AsBcdThenTrack1AsText() {
        msrCard(new int[] {0, 0, 0}, TRACK1, TRACK2, TRACK3);
        swipe(MAGIC_CARD_SWIPED);
        assertEquals(0, MagCardApiBY.MagSwiped_Api());

        byte[] data = new byte[512];
        byte[] len = new byte[2];
        // A successful read returns 0x31 and fills data with track 2 and track 3 in BCD, each
        // after its length, followed by track 1 as text.
        assertEquals(0x31, MagCardApiBY.MagRead_Api(data, len));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // 19 digits: the separator '=' packs as D and the odd last digit is padded with F.
        expected.write(new byte[] {10, 0x62, 0x25, (byte) 0x88, 0x12, 0x34, 0x56, 0x7D, 0x25, 0x12, 0x1F}, 0, 11);
        // Track 3's ten digits pack into five BCD bytes after the length byte 5.
        expected.write(new byte[] {5, 0x01, 0x23, 0x45, 0x67, (byte) 0x89}, 0, 6);
        expected.write(TRACK1.length());
        expected.write(TRACK1.getBytes(), 0, TRACK1.length());
        int total = expected.size();
        // The length is 11 + 6 + 30 = 47, written low byte first.
        assertArrayEquals(new byte[] {(byte) total, 0}, len);
        assertArrayEquals(expected.toByteArray(), Arrays.copyOf(data, total));
        // After the packed read, track 2 is still available as its raw ASCII text.
        assertArrayEquals(TRACK2.getBytes(), MagCardApiBY.getTrackData_Api(2));

        // A swipe is handed out once.
        assertEquals(0, MagCardApiBY.MagRead_Api(data, len));
    }

    @Test
    public void unreadableSwipesReportReadError() {
        // Track 2 readable but empty.
        msrCard(new int[] {0, 0, 0}, TRACK1, "", TRACK3);
        swipe(MAGIC_CARD_SWIPED);
        // An empty track 2 makes the swipe unreadable even though every track status is 0.
        assertEquals(0x37, MagCardApiBY.MagRead_Api(new byte[512], new byte[2]));

        // Every track failed; the codes are kept for MagGetTradCode_Api.
        msrCard(new int[] {-1, -64, -128}, TRACK1, TRACK2, TRACK3);
        swipe(MAGIC_CARD_SWIPED);
        // With all three track statuses negative, the read fails, and the statuses -1, -64 and
        // -128 come back from MagGetTradCode_Api as 7, 6 and 5.
        assertEquals(0x37, MagCardApiBY.MagRead_Api(new byte[512], new byte[2]));
        assertEquals(7, MagCardApiBY.MagGetTradCode_Api(1));
        assertEquals(6, MagCardApiBY.MagGetTradCode_Api(2));
        assertEquals(5, MagCardApiBY.MagGetTradCode_Api(3));

        // The reader reports a swipe error.
        msrCard(new int[] {0, 0, 0}, TRACK1, TRACK2, TRACK3);
        swipe(MAGIC_CARD_SWIPE_ERROR);
        // MagSwiped_Api still returns 0 after the error event, but the read reports 0x37.
        assertEquals(0, MagCardApiBY.MagSwiped_Api());
        assertEquals(0x37, MagCardApiBY.MagRead_Api(new byte[512], new byte[2]));
    }

    private static void swipe(int event) {
        CloudposHook.fireEvent(event, 0, 0, null);
        // Runs what the event posted to the main thread, so the facade has processed the swipe
        // before the test makes its calls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
