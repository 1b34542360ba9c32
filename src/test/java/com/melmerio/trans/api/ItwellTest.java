package com.melmerio.trans.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItwellTest {

    /** Bitmap fields (the IC bank key blocks' check map) count from 1, most significant bit first. */
    @Test
    public void bitmapFieldsCountFromOneHighBitFirst() {
        byte[] map = {(byte) 0x80, 0, 0, 0x10, 0, 0, 0, 0x01};
        assertNotEquals(0, Itwell.map_test(map, 1));
        assertNotEquals(0, Itwell.map_test(map, 28));
        assertEquals(0, Itwell.map_test(map, 27));
        assertNotEquals(0, Itwell.map_test(map, 64));
    }
}
