package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.hex;
import static com.melmerio.appsdk.services.JobTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.TextView;
import android.view.View;

import cn.com.lornelix.CloudposHook;
import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.interfaces.IPinPadCallback;
import com.melmerio.appsdk.api.ped.PedHandler;
import com.melmerio.page.widget.body.custom.KeyBoard;
import com.melmerio.trans.api.constants.PosType;
import com.melmerio.transex.ped.A60PinActivity;
import com.melmerio.transex.ped.A60PinOneActivity;
import com.melmerio.transex.ped.IGetA60PinResultListenner;
import com.melmerio.transex.ped.IGetDukptPinListener;
import com.melmerio.transex.ped.IGetPinResultListenner;
import com.melmerio.transex.ped.PinActivity;
import com.melmerio.transex.ped.PinGetPwd;
import com.melmerio.transex.ped.PinTools;
import com.pos.sdk.security.PosSecurityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * On-screen PIN entry through PedHandler: each call starts its PIN screen through PinTools, the
 * test presses the screen's keys as a user does, and the PIN block, the cancel or the timeout
 * reaches the client's listener. PIN 1234 with PAN 4000001234567899 gives the ISO 9564 format 0
 * clear block 041234FFFFFFFFFF XOR 0000000123456789 = 041234FEDCBA9876 (the PAN field is the 12
 * digits before the check digit).
 */
@RunWith(RobolectricTestRunner.class)
public class PinEntryJobsTest {

    private static final String PAN = "4000001234567899";
    private static final String CLEAR = "041234FEDCBA9876";
    /** Master key and clear work key (2-key 3DES) the test loads or the scripted device holds. */
    private static final String MK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String WK = "89ABCDEF0123456776543210FEDCBA98";
    /** What the scripted PED answers for DUKPT and AES PIN blocks. */
    private static final String BLOCK = "A1B2C3D4E5F60718";
    private static final String KSN10 = "FFFF9876543210E00001";
    private static final String KSN12 = "0102030405060708090A0B0C";
    private static final String AES_BLOCK = "00112233445566778899AABBCCDDEEFF";

    private final String model = PosType.model;
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private ServiceController<SdkApiServices> service;
    private PedHandler ped;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        service = ServiceHost.start();
        ped = ServiceHost.bind(service.get()).getPedHandler();
        ped.setPinBoardFixed(true);
    }

    @After
    public void tearDown() {
        closeScreen();
        PinTools.setAlgorithmType(0);
        PinTools.setPinBoardFixed(false);
        PosType.model = model;
        CloudposHook.ANSWERS.clear();
        PosSecurityManager.getDefault().PedErase();
        service.destroy();
    }

    /**
     * Online PIN: the format 0 block under the work key, 3DES in the A90S's security manager and in
     * the A90Z's PED, also after a refused AES DUKPT call.
     */
    @Test
    public void onlinePinGivesTheFormat0BlockUnderTheWorkKey() throws Exception {
        for (String m : new String[] {"A90Z", "A90S"}) {
            PosType.model = m;
            List<String> device = null;
            if (m.equals("A90S")) {
                // Work key 1 sent under master key 0, with its check value E(WK, 0) cut to 4 bytes.
                assertEquals(0, ped.PEDWriteMKey_Api(0, 3, hex(MK)));
                String kcv = des(WK, "0000000000000000").substring(0, 8);
                assertEquals(0, ped.PEDWriteWKey_Api(0, 1, 131, hex(des(MK, WK) + kcv)));
            } else {
                device = encryptingDevice();
            }
            // A refused AES DUKPT call leaves no algorithm of its own behind.
            assertEquals(-1, ped.PEDGetAesDukpt_Api("PIN", PAN.getBytes(), 3, new byte[] {4}, 2, 30, dukptListener()));
            assertEquals(0, ped.PEDGetPwd_Api("PIN", PAN.getBytes(), 1, new byte[] {4, 6}, 3, 30, pinListener()));
            KeyBoard pad = keyBoard(open(PinActivity.class));
            type(pad, "1235");
            tap(pad, 10);
            assertEquals("click 3", next());
            type(pad, "4");
            tap(pad, 12);
            assertEquals(m, "enter " + des(WK, CLEAR), next());
            if (m.equals("A90Z")) {
                // Work key 1 is the device's key 2; PIN key (type 3) encryption is algorithm 0x01,
                // the block handed over in the PED's 16-byte buffer.
                assertEquals(List.of("2 0 " + CLEAR + "0000000000000000 1"), device);
            }
        }
    }

    /** Online PIN with IV: the clear block XOR the IV, then encrypted in the A90Z's PED. */
    @Test
    public void onlinePinWithIvChainsTheBlockToTheIv() throws Exception {
        List<String> device = encryptingDevice();
        String iv = "1122334455667788";
        String chained = xor(CLEAR, iv);
        assertEquals(0, ped.PEDGetPwdIV_Api("PIN", PAN.getBytes(), 7, hex(iv), new byte[] {4}, 3, 30,
                pinListener()));
        KeyBoard pad = keyBoard(open(PinActivity.class));
        type(pad, "1234");
        tap(pad, 12);
        assertEquals("enter " + des(WK, chained), next());
        assertEquals(List.of("8 0 " + chained + "0000000000000000 1"), device);
    }

    /** The IV PIN call of PinGetPwd: its limits bound the entry and its IV chains the block. */
    @Test
    public void pwdIvPinChainsTheBlockToTheIv() throws Exception {
        encryptingDevice();
        String iv = "1122334455667788";
        assertEquals(0, PinGetPwd.getPwdIVPin(RuntimeEnvironment.getApplication(), "PIN", PAN.getBytes(), 7,
                new byte[] {4}, hex(iv), 1, 30, dukptListener()));
        KeyBoard pad = keyBoard(open(PinActivity.class));
        type(pad, "1234");
        tap(pad, 12);
        assertEquals("enter " + des(WK, xor(CLEAR, iv)) + " ", next());
    }

    /**
     * Offline PIN: a length outside the limits is refused on the board, then the digits themselves
     * come back; a second entry left alone times out after its 1 s.
     */
    @Test
    public void offlinePinGivesTheDigitsAndTimesOut() throws Exception {
        ped.setDispAmt("12.34");
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, pinListener()));
        KeyBoard pad = keyBoard(open(PinActivity.class));
        assertEquals("12.34", pad.getAmount());
        type(pad, "12");
        tap(pad, 12);
        assertEquals("Illegal password length", ShadowToast.getTextOfLatestToast());
        type(pad, "1234");
        tap(pad, 12);
        assertEquals("enter 31323334", next());

        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 1, pinListener()));
        open(PinActivity.class);
        assertEquals("timeout", next());
        assertTrue(screen.get().isDestroyed());
    }

    /** DUKPT PIN: the A90Z's PED gets PIN and PAN and answers block and KSN, split for the client. */
    @Test
    public void dukptPinGivesBlockAndKsn() throws Exception {
        List<String> device = new ArrayList<>();
        CloudposHook.ANSWERS.put("pedGetPinDukptEx", a -> {
            device.add(a[0] + " " + a[1] + " " + a[2] + " " + new String((byte[]) a[3]) + " "
                    + new String((byte[]) a[4]).trim());
            System.arraycopy(hex(BLOCK), 0, (byte[]) a[5], 0, 8);
            System.arraycopy(hex(KSN10), 0, (byte[]) a[6], 0, 10);
            return 1;
        });
        assertEquals(0, ped.PEDGetDukpt_Api("PIN", PAN.getBytes(), 2, new byte[] {4}, 1, 30, dukptListener()));
        KeyBoard pad = keyBoard(open(PinActivity.class));
        type(pad, "1234");
        tap(pad, 12);
        assertEquals("enter " + BLOCK + " " + KSN10, next());
        // Key group 2, mode 1, the 4 PIN digits, then the account number.
        assertEquals(List.of("2 1 4 1234 " + PAN), device);
    }

    /** AES DUKPT PIN: the PED's answer (12-byte KSN, then the 16-byte block) split for the client. */
    @Test
    public void aesDukptPinGivesBlockAndKsn() throws Exception {
        List<String> device = new ArrayList<>();
        CloudposHook.ANSWERS.put("pedGetPinAESDukptEx", a -> {
            device.add(a[0] + " " + a[1] + " " + a[2] + " " + new String((byte[]) a[3]) + " "
                    + new String((byte[]) a[4]));
            System.arraycopy(hex(KSN12 + AES_BLOCK), 0, (byte[]) a[5], 0, 28);
            return 1;
        });
        assertEquals(0, ped.PEDGetAesDukpt_Api("PIN", PAN.getBytes(), 3, new byte[] {4}, 1, 30, dukptListener()));
        KeyBoard pad = keyBoard(open(PinActivity.class));
        type(pad, "1234");
        tap(pad, 12);
        assertEquals("enter " + AES_BLOCK + " " + KSN12, next());
        assertEquals(List.of("3 1 4 1234 " + PAN), device);
    }

    /**
     * AES PIN block (format 1 of the PED): key, PIN of up to the longest allowed length and PAN
     * reach the A90Z's PED, its block the client.
     */
    @Test
    public void aesPinBlockComesFromThePed() throws Exception {
        List<String> device = new ArrayList<>();
        CloudposHook.ANSWERS.put("pedGetAesPinBlockEx", a -> {
            device.add(a[0] + " " + a[1] + " " + new String((byte[]) a[2]) + " " + new String((byte[]) a[3])
                    + " " + a[4]);
            System.arraycopy(hex(AES_BLOCK), 0, (byte[]) a[5], 0, 16);
            return 1;
        });
        assertEquals(0, ped.pedGetAesINPinBlockEx_("PIN", 5, PAN, 1, new byte[] {4, 8}, 30, pinListener()));
        KeyBoard pad = keyBoard(open(PinActivity.class));
        type(pad, "12345678");
        tap(pad, 12);
        assertEquals("enter " + AES_BLOCK, next());
        assertEquals(List.of("5 8 12345678 " + PAN + " 1"), device);
    }

    /** On a 320x480 screen a PIN call opens the small board, which hands the client its block. */
    @Test
    public void smallScreenBoardGivesTheBlock() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h480dp-mdpi");
        encryptingDevice();
        assertEquals(0, ped.PEDGetPwd_Api("PIN", PAN.getBytes(), 1, new byte[] {4}, 3, 30, pinListener()));
        KeyBoard pad = keyBoard(open(A60PinOneActivity.class));
        type(pad, "1234");
        tap(pad, 12);
        assertEquals("enter " + des(WK, CLEAR), next());
    }

    /** Stop: a screen left open is closed and the client hears the cancel. */
    @Test
    public void stopCancelsTheOpenScreen() throws Exception {
        assertEquals(0, ped.PEDGetPwd_Api("PIN", PAN.getBytes(), 1, new byte[] {4}, 3, 30, pinListener()));
        open(PinActivity.class);
        int[] ret = {-1};
        // stopPin waits up to 1 s for a screen to show up, so a client calls it off the main thread.
        Thread stop = new Thread(() -> {
            try {
                ret[0] = ped.PEDStopPin();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
        stop.start();
        assertEquals("cancel", next());
        while (stop.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            closeFinishing();
            stop.join(20);
        }
        assertEquals(0, ret[0]);
        assertTrue(screen.get().isDestroyed());
    }

    /**
     * The A60 screen: the PIN pad's hardware keys (device key events) fill it, the client hears
     * each key and, on confirm, the key codes; the cancel key cancels; left alone it times out.
     */
    @Test
    public void a60PinScreenTakesTheHardwareKeys() throws Exception {
        assertEquals(0, ped.PEDGetA60Pwd_Api("Enter PIN", "12.34", new byte[] {4, 6}, 1, 30, a60Listener()));
        A60PinActivity a60 = (A60PinActivity) open(A60PinActivity.class);
        assertEquals("Enter PIN", ((TextView) a60.findViewById(R.id.amount_tv)).getText().toString());
        assertEquals("12.34", ((TextView) a60.findViewById(R.id.text_tv)).getText().toString());
        for (int key : new int[] {'1', '2', '3', '4', 19, '5'}) {
            hardKey(key);
        }
        assertEquals(List.of("click 1 49", "click 2 50", "click 3 51", "click 4 52", "click 3 19", "click 4 53"),
                drain());
        assertEquals("1235", shown(a60));
        hardKey(17);
        assertEquals("enter 313233350000", next());
        assertTrue(screen.get().isDestroyed());

        assertEquals(0, ped.PEDGetA60Pwd_Api("Enter PIN", "12.34", new byte[] {4}, 0, 30, a60Listener()));
        open(A60PinActivity.class);
        hardKey(18);
        assertEquals("cancel", next());

        assertEquals(0, ped.PEDGetA60Pwd_Api("Enter PIN", "12.34", new byte[] {4}, 0, 1, a60Listener()));
        open(A60PinActivity.class);
        assertEquals("timeout", next());
    }

    /** The hardware key echo: a key event of the PIN pad reaches the client's IPinPadCallback. */
    @Test
    public void pinpadKeysEchoToTheClient() throws Exception {
        ped.setPinpadKeycallback(new IPinPadCallback.Stub() {
            @Override
            public void onKeydown(byte[] keys) {
                heard.add("keys " + hex(keys));
            }
        });
        hardKey('7');
        assertEquals("keys 0037", next());
    }

    // ---------------------------------------------------------------- helpers

    /** The A90Z's PED as scripted: 3DES under WK; records key, key part, data and algorithm. */
    private static List<String> encryptingDevice() {
        List<String> device = new ArrayList<>();
        CloudposHook.ANSWERS.put("pedCalcSym", a -> {
            device.add(a[0] + " " + a[1] + " " + hex((byte[]) a[2]) + " " + a[3]);
            System.arraycopy(hex(des(WK, hex((byte[]) a[2]).substring(0, 16))), 0, (byte[]) a[4], 0, 8);
            return 1;
        });
        return device;
    }

    /** A key of the PIN pad as the device reports it: a parcel of n, then n bytes, key code at 1. */
    private static void hardKey(int code) {
        Parcel p = Parcel.obtain();
        p.writeInt(2);
        p.writeByteArray(new byte[] {0, (byte) code});
        p.setDataPosition(0);
        CloudposHook.fireEvent(0x4001, 0, 0, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The digits the A60 screen shows. */
    private static String shown(A60PinActivity a) {
        StringBuilder b = new StringBuilder();
        for (TextView t : a.keyBoxNum) {
            if (t.getVisibility() == View.VISIBLE) {
                b.append(t.getText());
            }
        }
        return b.toString();
    }

    private List<String> drain() {
        List<String> out = new ArrayList<>();
        heard.drainTo(out);
        return out;
    }

    private IGetDukptPinListener dukptListener() {
        return new IGetDukptPinListener.Stub() {
            @Override
            public void onEnter(byte[] pinBlock, byte[] ksn) {
                heard.add("enter " + hex(pinBlock) + " " + hex(ksn));
            }

            @Override
            public void onClick(int key) {
                heard.add("click " + key);
            }

            @Override
            public void onCancle() {
                heard.add("cancel");
            }

            @Override
            public void onError(int code, String error) {
                heard.add("error " + code + " " + error);
            }

            @Override
            public void onTimerOut() {
                heard.add("timeout");
            }
        };
    }

    private IGetA60PinResultListenner a60Listener() {
        return new IGetA60PinResultListenner.Stub() {
            @Override
            public void onEnter(byte[] pinData) {
                heard.add("enter " + hex(pinData));
            }

            @Override
            public void onClick(int code, int value) {
                heard.add("click " + code + " " + value);
            }

            @Override
            public void onCancle() {
                heard.add("cancel");
            }

            @Override
            public void onError(int errorCode, String message) {
                heard.add("error " + errorCode + " " + message);
            }

            @Override
            public void onTimerOut() {
                heard.add("timeout");
            }
        };
    }

    private IGetPinResultListenner pinListener() {
        return new JobTests.PinEvents(heard, JobTests::hex);
    }

    /** The screen the service started: checks its class and brings it up as the system does. */
    private Activity open(Class<? extends Activity> expected) {
        screen = JobTests.open(expected);
        return screen.get();
    }

    /** What the listener hears next; meanwhile the main looper runs and a finishing screen is closed. */
    private String next() throws InterruptedException {
        return JobTests.await(heard, this::closeFinishing);
    }

    private void closeFinishing() {
        if (screen != null && screen.get().isFinishing() && !screen.get().isDestroyed()) {
            closeScreen();
        }
    }

    private void closeScreen() {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    private static KeyBoard keyBoard(Activity a) {
        return (KeyBoard) a.findViewById(a.getResources().getIdentifier("PinBlock", "id", a.getPackageName()));
    }

    /** Types digits on the fixed board (keys 1..9, 0 is key 11), each heard as the new count. */
    private void type(KeyBoard pad, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            tap(pad, c == '0' ? 11 : c - '0');
            String click = next();
            if (!click.startsWith("click ")) {
                fail(click);
            }
        }
    }

    /** 3DES (2-key, ECB) of hex data under a hex key: the test's own reckoning. */
    private static String des(String key, String data) {
        try {
            byte[] k = hex(key + key.substring(0, 16));
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return hex(c.doFinal(hex(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xor(String a, String b) {
        byte[] x = hex(a);
        byte[] y = hex(b);
        for (int i = 0; i < x.length; i++) {
            x[i] ^= y[i];
        }
        return hex(x);
    }
}
