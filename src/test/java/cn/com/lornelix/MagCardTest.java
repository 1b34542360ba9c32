/*
 * Checks that MagCard refuses bad track numbers, short buffers, an unknown read mode and a null
 * notifier with -101, and pins the smallest buffers it takes: 79 bytes for the first track and 40
 * for the second, with one byte less refused.
 */
package cn.com.lornelix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rejected input gives -101 without reaching the reader; the stand-in answers 1 (success). */
@RunWith(RobolectricTestRunner.class)
public class MagCardTest {

    @Test
    public void trackNumberBufferSizeModeAndCallbackAreChecked() {
        MagCard magCard = PosManager.create().magcard();
        assertEquals(-101, magCard.getTrackError(0));
        assertEquals(-101, magCard.getTrackDataLength(4));
        assertEquals(1, magCard.getTrackData(MagCard.FIRST_TRACK, new byte[79]));
        assertEquals(-101, magCard.getTrackData(MagCard.FIRST_TRACK, new byte[78]));
        assertEquals(1, magCard.getTrackData(MagCard.SECOND_TRACK, new byte[40]));
        assertEquals(-101, magCard.getTrackData(MagCard.SECOND_TRACK, new byte[39]));
        // Even 106 bytes is refused for the third track, so its lower bound is higher than that.
        assertEquals(-101, magCard.getTrackData(MagCard.THIRD_TRACK, new byte[106]));
        assertEquals(-101, magCard.setTrackDataGetMode(2));
        assertEquals(-101, magCard.registerNotifier(null));
    }
}
