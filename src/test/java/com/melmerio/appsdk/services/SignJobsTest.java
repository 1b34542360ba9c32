package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.click;
import static com.melmerio.appsdk.services.JobTests.hex;
import static com.melmerio.appsdk.services.JobTests.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.sign.SignHandler;
import com.melmerio.sign.IStartSignListenner;
import com.melmerio.sign.SignActivity;
import com.melmerio.sign.SignView;
import com.melmerio.sign.VerticalSignActivity;
import com.melmerio.trans.api.JBigEnc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Signing through SignHandler: startSign opens the screen of the chosen style, the test signs on
 * the pad as a user does and the outcome reaches the client's IStartSignListenner. Under
 * Robolectric's legacy graphics the pad's strokes (drawPath) paint no pixels, so where a picture is
 * needed the touched points are also laid over the pad as small black squares (a foreground
 * drawable, which the drawing cache the screens encode takes), as in sign.SignTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private ServiceController<SdkApiServices> service;
    private SignHandler sign;

    private final IStartSignListenner listener = new IStartSignListenner.Stub() {
        @Override
        public void onDone(byte[] signData, Bitmap signBmp) {
            heard.add(signData);
            heard.add(signBmp);
        }

        @Override
        public void onError(int errNo, String errMsg) {
            heard.add("error " + errNo + " " + errMsg);
        }

        @Override
        public void onCancle() {
            heard.add("cancel");
        }

        @Override
        public void onTimerOut() {
            heard.add("timeout");
        }
    };

    @Before
    public void setUp() throws Exception {
        service = ServiceHost.start();
        sign = ServiceHost.bind(service.get()).getSignHandler();
    }

    @After
    public void tearDown() throws Exception {
        sign.setResignCount(-1);
        sign.setSignBoardStyle(0);
        sign.isToastConfirm(true);
        service.destroy();
    }

    private Object next() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }

    private static <T extends Activity> T open(Class<T> type) {
        return JobTests.open(type).get();
    }

    /**
     * A zigzag over the left half of the pad: touched as one stroke, and shown as 6 x 6 squares
     * along its lines. Gives its corners.
     */
    private static float[][] sign(SignView pad) {
        float[][] corners = new float[24][];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new float[] {10 + i * (pad.getWidth() / 2f - 20) / corners.length,
                    pad.getHeight() / 2f + (i % 7 - 3) * pad.getHeight() / 8f};
        }
        stroke(pad, corners);
        return corners;
    }

    /**
     * The signature as the client gets it: a JBIG BIE of the pad scaled to 80 rows (its header:
     * one layer, one plane, the width and height in dots), and the picture decoded from it (whole
     * bytes of 8 dots a row), black at every corner of the stroke and white right of the zigzag's
     * half of the pad.
     */
    private static void assertPicture(SignView pad, float[][] corners, byte[] bie, Bitmap picture) {
        int dots = pad.getWidth() * 80 / pad.getHeight();
        assertEquals(String.format("00000100%08X00000050", dots), hex(Arrays.copyOf(bie, 12)));
        assertEquals((dots + 7) / 8 * 8, picture.getWidth());
        assertEquals(80, picture.getHeight());
        for (float[] c : corners) {
            assertEquals(Color.BLACK, picture.getPixel((int) (c[0] * dots / pad.getWidth()),
                    (int) (c[1] * 80 / pad.getHeight())) | 0xFF000000);
        }
        for (int x = (pad.getWidth() / 2 + 4) * dots / pad.getWidth() + 1; x < dots; x++) {
            for (int y = 0; y < 80; y++) {
                assertEquals(Color.WHITE, picture.getPixel(x, y) | 0xFF000000);
            }
        }
    }

    @Test
    public void startSignOpensTheScreenOfTheStyle() throws Exception {
        int[] styles = {0, 1, 2};
        Class<?>[] screens = {SignActivity.class, SignActivity.class, VerticalSignActivity.class};
        for (int i = 0; i < styles.length; i++) {
            sign.setSignBoardStyle(styles[i]);
            sign.startSign(30, "", listener);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(30, intent.getIntExtra("TIMEOUT", -9));
            sign.stopSign();
            assertEquals("cancel", next());
        }
    }

    @Test
    public void aSignatureConfirmedReachesTheListenerAsBytesAndABitmap() throws Exception {
        sign.startSign(-1, "", listener);
        SignActivity screen = open(SignActivity.class);
        SignView pad = screen.findViewById(R.id.MyView);
        float[][] corners = sign(pad);
        click(screen, R.id.confirm);
        assertTrue(screen.isFinishing());
        byte[] data = (byte[]) next();
        assertTrue(data.length >= 130 && data.length < 800);
        assertPicture(pad, corners, data, (Bitmap) next());
    }

    @Test
    public void theUprightScreenConfirmsThroughItsDialog() throws Exception {
        sign.setSignBoardStyle(2);
        sign.startSign(-1, "", listener);
        VerticalSignActivity screen = open(VerticalSignActivity.class);
        SignView pad = screen.findViewById(R.id.signview_vertical);
        float[][] corners = sign(pad);
        click(screen, R.id.sign_confirm_btn);
        // The upright screen shows the signature for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_confirm_pingan_dl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        byte[] data = (byte[]) next();
        assertPicture(pad, corners, data, (Bitmap) next());
    }

    /**
     * JBIG from elsewhere: a BIE that JBIG-KIT's pbmtojbg made of a 12 x 3 dot picture (rows
     * 111100001111, 000011110000, 101010101010) decodes to its dots.
     */
    @Test
    public void aBieFromPbmtojbgDecodesToItsDots() throws Exception {
        byte[] bie;
        try (InputStream in = getClass().getResourceAsStream("pbmtojbg-12x3.jbg")) {
            bie = in.readAllBytes();
        }
        byte[] out = new byte[16], len = new byte[4], height = new byte[4], width = new byte[4];
        assertEquals(0, JBigEnc.JBIGMemDecode_Api(bie, bie.length, out, len, height, width));
        assertEquals("0203F0F00F00AAA0", hex(Arrays.copyOf(out, 8)));
        assertEquals("08000000" + "03000000" + "0C000000", hex(len) + hex(height) + hex(width));
    }

    @Test
    public void cancelOnEitherScreenReachesTheListener() throws Exception {
        sign.startSign(30, "", listener);
        click(open(SignActivity.class), R.id.buttonCancer);
        assertEquals("cancel", next());
        sign.setSignBoardStyle(2);
        sign.startSign(30, "", listener);
        click(open(VerticalSignActivity.class), R.id.sign_cancle_iv);
        assertEquals("cancel", next());
        assertNull(sign.getSignatureCompressData());
    }

    @Test
    public void anUnsignedScreenTimesOut() throws Exception {
        sign.setSignBoardStyle(2);
        sign.startSign(2, "", listener);
        VerticalSignActivity screen = open(VerticalSignActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals("timeout", next());
    }

    @Test
    public void reSigningBeyondTheCountEndsInAnError() throws Exception {
        sign.setSignBoardStyle(2);
        sign.setResignCount(2);
        sign.startSign(-1, "", listener);
        VerticalSignActivity screen = open(VerticalSignActivity.class);
        SignView pad = screen.findViewById(R.id.signview_vertical);
        sign(pad);
        click(screen, R.id.sign_clean_btn);
        assertFalse(screen.isFinishing());
        sign(pad);
        click(screen, R.id.sign_clean_btn);
        assertTrue(screen.isFinishing());
        assertEquals("error 4 电子签名超过设定次数", next());
    }

    @Test
    public void stopSignClosesTheScreen() throws Exception {
        sign.startSign(30, "", listener);
        SignActivity screen = open(SignActivity.class);
        sign.stopSign();
        assertTrue(screen.isFinishing());
        assertEquals("cancel", next());
    }
}
