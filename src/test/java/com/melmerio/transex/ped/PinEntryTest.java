/*
 * Drives PIN sessions from the service start through screen, keys and listener callbacks. Each
 * test starts a session through PinGetPwd or PinTools.startA60Pin and opens the screen class
 * PinTools chose. It presses keys with tap, performClick or onKeydown and reads the callbacks from
 * events or its own queue. setUp starts SdkApiServices through ServiceHost and fixes the digit
 * order. tearDown resets PinTools' static settings, the hook answers and the service, since all of
 * these outlive a test. The poll thread reports on its own thread, so each event is awaited with
 * next and button presses are spaced by pause.
 */
package com.melmerio.transex.ped;

import static com.melmerio.appsdk.services.JobTests.open;
import static com.melmerio.appsdk.services.JobTests.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.services.JobTests.PinEvents;
import com.melmerio.appsdk.services.SdkApiServices;
import com.melmerio.appsdk.services.ServiceHost;
import com.melmerio.page.widget.body.custom.KeyBoard;

import cn.com.lornelix.CloudposHook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * PIN sessions as the service starts them (PinGetPwd, PinTools.startA60Pin): the screen PinTools picks,
 * the argument checks, and the screens' key rules, driven with keys under Robolectric. PinTools'
 * poll thread reports every 100 ms in real time, so each event is awaited. Digits are in fixed
 * order (setPinBoardFixed), so key n is digit n and the eleventh key is 0.
 */
@RunWith(RobolectricTestRunner.class)
public class PinEntryTest {

    /**
     * Its shadow records the activities each session launches; started() reads them from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects session callbacks as text lines such as "click 3" or "enter 1234", read in order
     * through next() or by polling queue directly.
     */
    private final PinEvents events = new PinEvents(new LinkedBlockingQueue<>(), String::new);
    private ServiceController<SdkApiServices> service;

    /** The service started as ServiceHost starts it: its start hands the PIN pad to the facades. */
    @Before
    public void setUp() {
        // Kept so tearDown can destroy this service after the test.
        service = ServiceHost.start();
        PinTools.setPinBoardFixed(true);
    }

    @After
    public void tearDown() {
        // These PinTools settings are static and would otherwise carry into the next test.
        PinTools.setPinBoardFixed(false);
        PinTools.setAlgorithmType(0);
        PinTools.setPinBoardMsg(new Bundle());
        CloudposHook.ANSWERS.clear();
        service.destroy();
    }

    /**
     * Removes and returns the next launched activity's intent, or null when none is left.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits out KeyBoard's 100 ms guard against double taps, and lets PinTools' poll thread finish
     * its round: a key count that lands just after its onClick call ends the session unreported.
     */
    private static void pause() throws InterruptedException {
        Thread.sleep(110);
    }

    /**
     * The pause comes before each click, so two presses in a row are never taken as a double tap.
     */
    private static void press(Activity screen, int id) throws InterruptedException {
        pause();
        screen.findViewById(id).performClick();
    }

    @Test
    public void modelA11AndA320x480DisplayAlwaysGetTheA60Screen() throws Exception {
        String model = Build.MODEL;
        // Style 12 is the style that opens KarraboActivity in the button-screen test. For model
        // A11, PinTools picks A60PinOneActivity regardless.
        PinTools.setPinBoardStyle(12);
        ShadowBuild.setModel("A11");
        PinGetPwd.inputOfflinePin(app, "PIN", null, -1, events);
        assertEquals(A60PinOneActivity.class.getName(), started().getComponent().getClassName());
        // Ends the session before the next one starts; the listener hears cancel.
        PinGetPwd.cancleOnlinePin();
        assertEquals("cancel", events.next());

        // With the real model back, only the display size decides, and both orientations of 320 by
        // 480 dp still choose the A60 screen.
        ShadowBuild.setModel(model);
        for (String display : new String[] {"w320dp-h480dp", "w480dp-h320dp"}) {
            RuntimeEnvironment.setQualifiers(display);
            PinTools.setPinBoardStyle(12);
            PinGetPwd.inputOfflinePin(app, "PIN", null, -1, events);
            assertEquals(display, A60PinOneActivity.class.getName(), started().getComponent().getClassName());
            PinGetPwd.cancleOnlinePin();
            assertEquals("cancel", events.next());
        }
    }

    @Test
    public void pinGetPwdRejectsBadArgumentsWithoutOpeningAScreen() {
        // Lengths 4 and 6, and an all-zero 16-byte PAN.
        byte[] limit = {4, 6};
        byte[] pan = new byte[16];
        // A null listener gives 1. -1 or 3001 in the fourth argument gives 2.
        assertEquals(1, PinGetPwd.inputOnlinePin(app, "PIN", pan, 0, limit, 1, 60, null));
        assertEquals(2, PinGetPwd.inputOnlinePin(app, "PIN", pan, -1, limit, 1, 60, events));
        assertEquals(2, PinGetPwd.inputOnlinePin(app, "PIN", pan, 3001, limit, 1, 60, events));
        // The overload with an extra 8-byte array gives the same codes.
        assertEquals(1, PinGetPwd.inputOnlinePin(app, "PIN", pan, 0, new byte[8], limit, 1, 60, null));
        assertEquals(2, PinGetPwd.inputOnlinePin(app, "PIN", pan, 3001, new byte[8], limit, 1, 60, events));
        assertEquals(1, PinGetPwd.inputOfflinePin(app, "PIN", limit, 60, null));
        // inputAesPin gives 1 without a listener and 2 with -1 as its third argument.
        assertEquals(1, PinGetPwd.inputAesPin(app, "PIN", 1, "", 1, limit, 60, null));
        assertEquals(2, PinGetPwd.inputAesPin(app, "PIN", -1, "", 1, limit, 60, events));

        // The DUKPT calls answer with negative codes. getAesDukptPin gives -1 with 0 before the
        // 60, and getPwdIVPin gives -1 with 2 there. A 15-byte or null PAN gives -2, and 0 or 11
        // right after the PAN gives -3.
        IGetDukptPinListener dukpt = new IGetDukptPinListener.Default();
        assertEquals(-1, PinGetPwd.getAesDukptPin(app, "PIN", pan, 1, limit, 0, 60, dukpt));
        assertEquals(-2, PinGetPwd.getAesDukptPin(app, "PIN", new byte[15], 1, limit, 1, 60, dukpt));
        assertEquals(-3, PinGetPwd.getAesDukptPin(app, "PIN", pan, 0, limit, 1, 60, dukpt));
        assertEquals(-3, PinGetPwd.getAesDukptPin(app, "PIN", pan, 11, limit, 1, 60, dukpt));
        assertEquals(-1, PinGetPwd.getPwdIVPin(app, "PIN", pan, 1, limit, new byte[8], 2, 60, dukpt));
        assertEquals(-2, PinGetPwd.getPwdIVPin(app, "PIN", null, 1, limit, new byte[8], 1, 60, dukpt));
        assertEquals(-3, PinGetPwd.getPwdIVPin(app, "PIN", pan, 11, limit, new byte[8], 1, 60, dukpt));
        // None of the refused calls launched an activity.
        assertNull(started());
    }

    @Test
    public void keyBoardCapsTheDigitsAtTheLongestLengthAndEntersOnlyAnAllowedLength() throws Exception {
        // An offline session allowing 4 or 6 digits; open then builds PinActivity.
        PinGetPwd.inputOfflinePin(app, "PIN", new byte[] {4, 6}, -1, events);
        ActivityController<PinActivity> screen = open(PinActivity.class);
        // keyBoard is static on PinActivity and is set when the screen is built.
        KeyBoard keyBoard = PinActivity.keyBoard;
        for (int key = 1; key <= 3; key++) {
            tap(keyBoard, key);
            // Each click event carries the digit count so far.
            assertEquals("click " + key, events.next());
        }
        // Key 12 confirms, but 3 digits is neither 4 nor 6.
        tap(keyBoard, 12);
        assertEquals("Illegal password length", ShadowToast.getTextOfLatestToast());
        // The rejected entry is cleared; seven digits give six, delete takes one back.
        for (int key = 4; key <= 9; key++) {
            tap(keyBoard, key);
            assertEquals("click " + (key - 3), events.next());
        }
        // At six digits, key 11 (digit 0) is dropped, so the count stays 6. Key 10 then deletes
        // the last digit, 9, and key 11 adds 0 in its place, giving 456780.
        tap(keyBoard, 11);
        assertEquals("click 6", events.next());
        tap(keyBoard, 10);
        assertEquals("click 5", events.next());
        tap(keyBoard, 11);
        assertEquals("click 6", events.next());
        // The screen stays open until an allowed length is confirmed.
        assertFalse(screen.get().isFinishing());
        tap(keyBoard, 12);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Offline, the PIN goes back as its digits.
        assertEquals("enter 456780", events.next());
    }

    @Test
    public void aLengthErrorIsReportedAndThePadStaysOpen() throws Exception {
        // With no pinLimit the keyboard lets any length through and the screen checks its own
        // default lengths 0, 4, 5 and 6.
        PinGetPwd.inputOfflinePin(app, "PIN", null, -1, events);
        ActivityController<PinActivity> screen = open(PinActivity.class);
        KeyBoard keyBoard = PinActivity.keyBoard;
        for (int key = 1; key <= 3; key++) {
            tap(keyBoard, key);
            assertEquals("click " + key, events.next());
        }
        // 3 digits is not among 0, 4, 5 and 6, so the session reports error 10 and the screen
        // stays open for another try.
        tap(keyBoard, 12);
        assertEquals("error 10 pin length is error", events.next());
        assertFalse(screen.get().isFinishing());
        // The count restarts at 1, showing the failed entry was cleared; 4 digits is an allowed
        // length.
        for (int key = 1; key <= 4; key++) {
            tap(keyBoard, key);
            assertEquals("click " + key, events.next());
        }
        tap(keyBoard, 12);
        screen.pause().stop().destroy();
        assertEquals("enter 1234", events.next());
    }

    @Test
    public void theSessionTimesOutAfterItsSeconds() throws Exception {
        // A one-second session: nothing comes within 900 ms, and the timeout arrives within the
        // next second.
        PinGetPwd.inputOfflinePin(app, "PIN", new byte[] {4}, 1, events);
        assertNull(events.queue.poll(900, TimeUnit.MILLISECONDS));
        assertEquals("timeout", events.queue.poll(1000, TimeUnit.MILLISECONDS));
    }

    @Test
    public void buttonScreensConfirmOnlyAnAllowedLengthOfAtMostTheLongest() throws Exception {
        // Style 12 with lengths 4 and 6 opens the button screen.
        PinTools.setPinBoardStyle(12);
        PinGetPwd.inputOfflinePin(app, "PIN", new byte[] {4, 6}, -1, events);
        ActivityController<KarraboActivity> screen = open(KarraboActivity.class);
        Activity karrabo = screen.get();
        // Seven digit buttons, one more than the longest length.
        int[] digits = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7};
        for (int i = 0; i < 3; i++) {
            press(karrabo, digits[i]);
            assertEquals("click " + (i + 1), events.next());
        }
        // Enter at 3 digits produces no event and clears nothing: the next digit reports count 4.
        press(karrabo, R.id.btn_enter);
        for (int i = 3; i < 7; i++) {
            press(karrabo, digits[i]);
            // The count caps at 6. The seventh button gives click 6 again and its digit is
            // dropped, as enter 123456 shows.
            assertEquals("click " + Math.min(i + 1, 6), events.next());
        }
        assertFalse(karrabo.isFinishing());
        press(karrabo, R.id.btn_enter);
        assertTrue(karrabo.isFinishing());
        screen.pause().stop().destroy();
        assertEquals("enter 123456", events.next());
    }

    @Test
    public void a60ScreenSendsTheKeyCodesOfAnAllowedLengthAndTimesOut() throws Exception {
        // A queue of its own, because startA60Pin takes an IGetA60PinResultListenner rather than
        // PinEvents.
        final BlockingQueue<String> a60 = new LinkedBlockingQueue<>();
        IGetA60PinResultListenner listener = new IGetA60PinResultListenner.Stub() {
            @Override
            public void onEnter(byte[] pinData) {
                a60.add("enter " + Arrays.toString(pinData));
            }

            @Override
            public void onClick(int count, int key) {
                a60.add("click " + count + " " + key);
            }

            @Override
            public void onCancle() {
                a60.add("cancel");
            }

            @Override
            public void onError(int errorCode, String message) {
                a60.add("error");
            }

            @Override
            public void onTimerOut() {
                a60.add("timeout");
            }
        };
        PinTools.startA60Pin(app, "PIN", "1.00", new byte[] {4, 6}, 1, 60, listener);
        ActivityController<A60PinActivity> screen = open(A60PinActivity.class);
        A60PinActivity pad = screen.get();
        // Key codes: '0'-'9' 48-57, 17 confirm, 19 delete.
        for (int key : new int[] {'1', '2', '3', 17, 19, '4', '5'}) {
            // First byte 0, second byte the key code. idle runs the main looper so the posted
            // callbacks have run before the checks.
            pad.onKeydown(new byte[] {0, (byte) key});
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new Object[] {"click 1 49", "click 2 50", "click 3 51", "click 2 19", "click 3 52",
                "click 4 53"}, a60.toArray());
        a60.clear();
        pad.onKeydown(new byte[] {0, 17});
        shadowOf(Looper.getMainLooper()).idle();
        // Four digits is allowed. The PIN arrives as the key codes 49, 50, 52 and 53, padded with
        // zeros to the longest length, 6.
        assertEquals("enter [49, 50, 52, 53, 0, 0]", a60.poll());
        assertTrue(pad.isFinishing());
        screen.pause().stop().destroy();

        // A one-second session with no keys pressed; onTimerOut must come within 5 s.
        PinTools.startA60Pin(app, "PIN", "1.00", new byte[] {4}, 0, 1, listener);
        open(A60PinActivity.class);
        assertEquals("timeout", a60.poll(5, TimeUnit.SECONDS));
    }

    /**
     * The A60 input screen with the PIN pad's keys, opened with a PIN bundle that names neither
     * lengths nor timeout: the default lengths 0, 4, 5 and 6 and the 60 s apply, '*' and '#' add
     * nothing to the PIN the PED gets, and no timeout follows a confirmed PIN, with or without a
     * board message.
     */
    @Test
    public void a60InputScreenTakesDefaultsAndGivesThePinOnce() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        PinTools.startA60Pin(app, "PIN", "1.00", null, 0, 0, new IGetA60PinResultListenner.Default() {
            @Override
            public void onTimerOut() {
                heard.add("timeout");
            }
        });
        // With algorithm type 1, the confirmed PIN goes through the pedGetPinDukptEx hook. The
        // hook's fourth argument holds the digits, and the answer records them.
        PinTools.setAlgorithmType(1);
        CloudposHook.ANSWERS.put("pedGetPinDukptEx", a -> {
            heard.add("pin " + new String((byte[]) a[3]));
            return 1;
        });
        // A bundle with a PAN and key index but no lengths or timeout.
        Bundle pin = new Bundle();
        pin.putString("pan", "4000001234567899");
        pin.putInt("WKINDEX", 2);
        Intent intent = new Intent(app, A60InputPinActivity.class).putExtra("PIN", pin);
        ActivityController<A60InputPinActivity> screen =
                Robolectric.buildActivity(A60InputPinActivity.class, intent).setup();
        A60InputPinActivity pad = screen.get();
        // Star and well are pressed between the digits, yet the PIN still comes out as 1234.
        for (int key : new int[] {'1', '2', A60PinActivity.KEY_STAR, '3', A60PinActivity.KEY_WELL, '4'}) {
            pad.onKeydown(new byte[] {0, (byte) key});
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four digits is an allowed default length, but nothing is sent before confirm.
        assertFalse(pad.isFinishing());
        pad.onKeydown(new byte[] {0, 17});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pin 1234", heard.poll());
        assertTrue(pad.isFinishing());
        screen.pause().stop().destroy();

        // Second screen, with a 1 s timeout and a null board message. Confirming at once gives a
        // 0-length PIN, which the defaults allow, so the screen finishes.
        pin.putInt("timeout", 1);
        intent.putExtra("PIN", pin);
        PinTools.setPinBoardMsg(null); // as BlindPinTwoActivity leaves it
        pad = Robolectric.buildActivity(A60InputPinActivity.class, intent).setup().get();
        pad.onKeydown(new byte[] {0, 17});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pad.isFinishing());
        // 1500 ms runs past the 1 s timeout, so silence shows that confirming stopped the timer.
        assertNull(heard.poll(1500, TimeUnit.MILLISECONDS));
    }
}
