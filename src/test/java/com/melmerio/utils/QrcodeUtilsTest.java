/*
 * Round-trips text through QrcodeUtils: createQRImage and encodeAsBitmap draw a QR code that
 * decode reads back, while empty content and content beyond a QR code's capacity give null instead
 * of an image.
 */
package com.melmerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrcodeUtilsTest {

    @Test
    public void qrImageDecodesBackToItsContent() {
        // The bitmap comes out at the requested 240 pixels wide.
        Bitmap qr = QrcodeUtils.createQRImage("A90S receipt 0042", 240, 240);
        assertEquals(240, qr.getWidth());
        assertEquals("A90S receipt 0042", QrcodeUtils.decode(qr));
        // encodeAsBitmap paints the same dark modules on a light ground.
        qr = QrcodeUtils.encodeAsBitmap("A90S receipt 0042", BarcodeFormat.QR_CODE, 240, 240);
        assertEquals("A90S receipt 0042", QrcodeUtils.decode(qr));
    }

    @Test
    public void emptyContentGivesNoImage() {
        assertNull(QrcodeUtils.createQRImage("", 240, 240));
    }

    @Test
    public void contentTooLongForAQrCodeGivesNoImage() {
        // 8000 digits exceed what a QR code holds even in numeric mode (7089 digits), so both
        // creatBarcode and encodeAsBitmap return null.
        char[] digits = new char[8000];
        Arrays.fill(digits, '7');
        String content = new String(digits);
        assertNull(QrcodeUtils.creatBarcode(RuntimeEnvironment.getApplication(), content, 240, 240,
                BarcodeFormat.QR_CODE, false));
        assertNull(QrcodeUtils.encodeAsBitmap(content, BarcodeFormat.QR_CODE, 240, 240));
    }
}
