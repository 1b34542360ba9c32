package com.melmerio.sign;

import static com.melmerio.appsdk.services.JobTests.click;
import static com.melmerio.appsdk.services.JobTests.ink;
import static com.melmerio.appsdk.services.JobTests.open;
import static com.melmerio.appsdk.services.JobTests.stroke;
import static com.melmerio.appsdk.services.JobTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Signing as the service starts it (SignTools.startSign with a listener), driven on the screen.
 *
 * Robolectric's default (legacy) graphics paint a Canvas's rectangles and bitmaps into a Bitmap,
 * but not its paths or text, so SignView's strokes (drawPath) never reach the drawing cache that
 * the screen encodes: a drawn pad comes out blank. Where a test needs a picture, it lays the
 * points it drew over the pad as small squares (a foreground drawable), which the cache does take.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    static class Events extends IStartSignListenner.Stub {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onDone(byte[] signData, Bitmap signBmp) {
            queue.add("done " + signData.length + " " + signBmp.getWidth() + "x" + signBmp.getHeight());
        }

        @Override
        public void onError(int errNo, String errMsg) {
            queue.add("error " + errNo + " " + errMsg);
        }

        @Override
        public void onCancle() {
            queue.add("cancel");
        }

        @Override
        public void onTimerOut() {
            queue.add("timeout");
        }

        String next() throws InterruptedException {
            return queue.poll(5, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() {
        // The terminal's storage, where the screens write sign.bmp and sign2.bmp.
        new File("/sdcard").mkdirs();
        // As SdkApiServices.onCreate does.
        SignTools.setContext(app);
    }

    @After
    public void tearDown() {
        SignTools.setResignCuont(-1);
        SignTools.setSignBoardStyle(0);
    }

    /** A signature-like stroke: a zigzag across the pad, drawn and shown. */
    private static void sign(SignView pad) {
        float[][] corners = new float[40][];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new float[] {20 + i * (pad.getWidth() - 40) / 40f,
                    pad.getHeight() / 2f + (i % 7 - 3) * pad.getHeight() / 8f};
        }
        stroke(pad, corners);
    }

    @Test
    public void styleTwoSignsUprightAndStopSignEndsTheSessionAndResetsTheStyle() throws Exception {
        SignTools.setSignBoardStyle(2);
        SignTools.setResignCuont(5);
        SignTools.startSign(-1, "", events);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(-1, intent.getIntExtra("TIMEOUT", 60));
        assertEquals(5, intent.getIntExtra("resignCount", -1));
        ActivityController<VerticalSignActivity> screen = open(VerticalSignActivity.class);
        SignTools.stopSign();
        assertEquals("cancel", events.next());
        assertTrue(screen.get().isFinishing());

        SignTools.startSign(-1, "", events);
        open(SignActivity.class);
        SignTools.stopSign();
        assertEquals("cancel", events.next());
    }

    @Test
    public void encodedDataTooSmallOrTooLargeIsRefusedAndCountsAsAReSign() throws Exception {
        // A wide pad, so that a busy picture can exceed the 799 bytes.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp");
        SignTools.setResignCuont(3);
        SignTools.startSign(-1, "", events);
        SignActivity screen = open(SignActivity.class).get();
        SignView pad = screen.findViewById(R.id.MyView);
        click(screen, R.id.confirm);
        assertEquals(screen.getString(R.string.disp_sign_please), ShadowToast.getTextOfLatestToast());

        // Drawn, but blank under legacy graphics: too small.
        float[][] stroke = {{30, 30}, {120, 90}, {200, 40}};
        touch(pad, stroke);
        click(screen, R.id.confirm);
        assertEquals(screen.getString(R.string.disp_sign_data_small), ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isTouched());

        // Scattered squares, a little larger than the scaling step: too large.
        float[][] noise = new float[pad.getWidth() * pad.getHeight() / 150][];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = new float[] {random.nextInt(pad.getWidth()), random.nextInt(pad.getHeight())};
        }
        touch(pad, stroke);
        ink(pad, noise);
        click(screen, R.id.confirm);
        assertEquals(screen.getString(R.string.disp_sign_data_large), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Clearing is the third re-sign of three.
        click(screen, R.id.buttontiaoguo);
        assertTrue(screen.isFinishing());
        assertEquals("error 4 电子签名超过设定次数", events.next());
    }

    @Test
    public void aDrawnSignatureReachesTheListenerAsBytesAndABitmap() throws Exception {
        SignTools.setSignBoardStyle(1);
        SignTools.startSign(-1, "", events);
        SignActivity screen = open(SignActivity.class).get();
        SignView pad = screen.findViewById(R.id.MyView);
        sign(pad);
        click(screen, R.id.confirm);
        assertEquals(screen.getString(R.string.disp_sign_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The picture is scaled to 80 rows and coded in whole bytes of 8 dots a row.
        int dots = pad.getWidth() * 80 / pad.getHeight();
        int length = SignTools.getSignatureLength();
        assertTrue(length >= 130 && length < 800);
        assertEquals("done " + length + " " + (dots + 7) / 8 * 8 + "x80", events.next());
    }

    @Test
    public void theCountdownEndsTheSession() throws Exception {
        SignTools.startSign(3, "", events);
        SignActivity screen = open(SignActivity.class).get();
        // The screen's thread shows the seconds left every 200 ms (real time).
        TextView timer = screen.findViewById(R.id.timer_tv);
        for (int i = 0; i < 20 && timer.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.disp_countdown) + 3 + screen.getString(R.string.disp_second),
                timer.getText().toString());
        assertFalse(screen.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        assertEquals("timeout", events.next());
    }
}
