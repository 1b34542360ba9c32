package com.melmerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrcodeUtilsTest {

    @Test
    public void qrImageDecodesBackToItsContent() {
        Bitmap qr = QrcodeUtils.createQRImage("A90S receipt 0042", 240, 240);
        assertEquals(240, qr.getWidth());
        assertEquals("A90S receipt 0042", QrcodeUtils.decode(qr));
    }

    @Test
    public void emptyContentGivesNoImage() {
        assertNull(QrcodeUtils.createQRImage("", 240, 240));
    }
}
