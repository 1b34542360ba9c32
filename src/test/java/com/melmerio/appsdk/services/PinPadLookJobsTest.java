/*
 * Starts SdkApiServices through ServiceHost, binds it and drives its PedHandler to check that the
 * PIN pad's board style and look settings reach the screen that opens. Each test sets styles and
 * look options on the handler, calls PEDGetExpress_Api with a listener, then takes the activity
 * that was started via open and reads its views. The listener pushes every event it hears as a
 * string onto a blocking queue, and next waits on that queue. Leaving a screen with pause and stop
 * is heard as "cancel", and next destroys a screen once it is finishing. The settings live in
 * PinTools and KeyBoard statics, so tearDown puts them back and closes any open screen and the
 * service after every test.
 */
package com.melmerio.appsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.ped.PedHandler;
import com.melmerio.page.widget.body.custom.KeyBoard;
import com.melmerio.transex.ped.BJRCPinActivity;
import com.melmerio.transex.ped.BlindPinActivity;
import com.melmerio.transex.ped.BlindPinTwoActivity;
import com.melmerio.transex.ped.DigitalPayActivity;
import com.melmerio.transex.ped.HuifuPinActivity;
import com.melmerio.transex.ped.IGetPinResultListenner;
import com.melmerio.transex.ped.KarraboActivity;
import com.melmerio.transex.ped.PinActivity;
import com.melmerio.transex.ped.PinAllSreenActivity;
import com.melmerio.transex.ped.PinBijlipayFiveActivity;
import com.melmerio.transex.ped.PinBijlipayFourActivity;
import com.melmerio.transex.ped.PinBijlipayOneActivity;
import com.melmerio.transex.ped.PinBijlipayThreeActivity;
import com.melmerio.transex.ped.PinBijlipayTwoActivity;
import com.melmerio.transex.ped.PinEntryScreenActivity;
import com.melmerio.transex.ped.PinRussiaActivity;
import com.melmerio.transex.ped.PinSSIOneActivity;
import com.melmerio.transex.ped.PinSSIThreeActivity;
import com.melmerio.transex.ped.PinSSITwoActivity;
import com.melmerio.transex.ped.PinSibsActivity;
import com.melmerio.transex.ped.PinTools;
import com.melmerio.transex.ped.PinTranstracPinActivity;
import com.melmerio.transex.ped.PinganPinActivity;
import com.melmerio.transex.ped.SaudiActivity;
import com.melmerio.transex.ped.SaudiHalfActivity;
import com.melmerio.transex.ped.SaudiMartaActivity;
import com.melmerio.transex.ped.SpainPinPedActivity;
import com.melmerio.transex.ped.TornaSystemPinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The PIN pad's look through PedHandler: the board style picks the screen PinTools starts, and the
 * look setters reach the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPadLookJobsTest {

    /** The screen of each board style 0..30, as PinTools maps them (unlisted styles: PinActivity). */
    private static final Class<?>[] SCREENS = {
        PinActivity.class, PinActivity.class, PinAllSreenActivity.class, PinAllSreenActivity.class,
        HuifuPinActivity.class, PinganPinActivity.class, PinAllSreenActivity.class, PinRussiaActivity.class,
        BJRCPinActivity.class, PinActivity.class, SaudiActivity.class, SaudiMartaActivity.class,
        KarraboActivity.class, DigitalPayActivity.class, SaudiHalfActivity.class, PinActivity.class,
        PinEntryScreenActivity.class, PinBijlipayOneActivity.class, SpainPinPedActivity.class,
        PinBijlipayTwoActivity.class, PinBijlipayThreeActivity.class, TornaSystemPinActivity.class,
        BlindPinActivity.class, PinSSIOneActivity.class, PinSSITwoActivity.class, PinSSIThreeActivity.class,
        BlindPinTwoActivity.class, PinSibsActivity.class, PinTranstracPinActivity.class,
        PinBijlipayFourActivity.class, PinBijlipayFiveActivity.class,
    };

    /**
     * Filled by each listener from listener() and drained by next; the listener's thread and the
     * test thread share it through the queue.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    /**
     * Built anew in setUp and destroyed last in tearDown.
     */
    private ServiceController<SdkApiServices> service;
    private PedHandler ped;
    /**
     * The screen last opened, or null if the test opened none; tearDown and next act on it.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        // The service must be started before it is bound, and the PED handler comes from that
        // binding.
        service = ServiceHost.start();
        ped = ServiceHost.bind(service.get()).getPedHandler();
    }

    @After
    public void tearDown() {
        // A test that fails before leave leaves its screen alive; the isDestroyed check skips a
        // screen next has already destroyed, so it is not torn down twice.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // The setters write static state that outlives the test, so every flag and bundle goes
        // back to its default before the next test.
        PinTools.initStyle();
        PinTools.setPinBoardFixed(false);
        PinTools.setStatusbarHide(false);
        PinTools.setPinBoardMsg(new Bundle());
        PinTools.setPinBoardSetting(new Bundle());
        // Undoes the enter-key label that setPinBoardKey_Api sets in the bundle test.
        KeyBoard.setKeyEnter(new Bundle());
        // Destroyed only after the screen is closed, since the screen reports to this service's
        // listener.
        service.destroy();
    }

    /** Each board style opens its screen; the user leaving it is heard as a cancel. */
    @Test
    public void eachBoardStyleOpensItsScreen() throws Exception {
        // The index into SCREENS is the style itself, so all 31 styles from 0 to 30 are tried.
        for (int style = 0; style < SCREENS.length; style++) {
            ped.setPinBoardStyle(style);
            // A return of 0 means the request was taken and a screen was started.
            assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
            // open fails if the started activity is not SCREENS[style].
            open(SCREENS[style]);
            // No destroy here: the screen finishes on being left, and next destroys it once it is
            // finishing.
            screen.pause().stop();
            // The message names the style, so a failure shows which board broke.
            assertEquals("style " + style, "cancel", next());
        }
    }

    /**
     * Colours, sizes and fonts of title, amount, digits and bottom texts, the status bar, the fixed
     * board and the amount reach the full-screen boards (styles 2 and 7) that open next.
     */
    @Test
    public void styleSettersReachTheFullScreenBoards() throws Exception {
        // Every setter must run before PEDGetExpress_Api, because the screen reads the settings
        // when it opens.
        ped.setTitleBackGroundColor("#FF0000");
        ped.setTextSize(20);
        ped.setTextColor("#00FF00");
        ped.setTextFont("Rubik-Bold");
        ped.setAmountSize(24);
        ped.setAmountColor("#0000FF");
        ped.setAmountFont("Zain-Regular");
        ped.setNumSize(28);
        ped.setNumColor("#FF00FF");
        ped.setNumFont("Handjet-Bold");
        ped.setStatusbarColor("#123456");
        ped.setPinBoardFixed(true);
        ped.setDispAmt("12.34");
        ped.setPinBoardStyle(2);
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
        Activity a = open(PinAllSreenActivity.class);
        TextView title = a.findViewById(R.id.keyboard_title);
        // "#FF0000" arrives as the opaque ARGB value 0xFFFF0000, with full alpha added.
        assertEquals(0xFFFF0000, ((ColorDrawable) title.getBackground()).getColor());
        // The title shows the prompt passed to PEDGetExpress_Api, here "PIN".
        assertLook(title, "PIN", 20, 0xFF00FF00, "Rubik-Bold");
        assertLook(a.findViewById(R.id.amount_tv), "12.34", 24, 0xFF0000FF, "Zain-Regular");
        GridView keys = a.findViewById(R.id.keyboard);
        // The fixed board: 1..9 in the first nine cells, 0 in the eleventh.
        for (int i = 0; i < 11; i++) {
            // Expected text: i 0..8 give "1".."9", i 9 gives "", i 10 gives "0"; for example, i =
            // 4 gives "5".
            String digit = i < 9 ? "" + (i + 1) : i == 10 ? "0" : "";
            // A null convertView makes the adapter build a fresh cell for each position.
            TextView cell = (TextView) keys.getAdapter().getView(i, null, keys);
            assertLook(cell, digit, 28, 0xFFFF00FF, "Handjet-Bold");
        }
        View bar = a.findViewById(R.id.ll_statusbar);
        // The status bar is not hidden in this half, so it shows in the colour set, 0x123456 with
        // full alpha.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0xFF123456, ((ColorDrawable) bar.getBackground()).getColor());
        // The first screen must be left before the settings change for style 7.
        leave();

        ped.setBottomBtnText(new String[] {"F1", "F2", "F3"});
        ped.setBottomTextSize(12);
        ped.setBottomTextColor("#00FFFF");
        ped.setBottomFont("Lemonada-Light");
        ped.setStatusbarHide(true);
        // Style 7 is PinRussiaActivity, the board that carries the bottom texts.
        ped.setPinBoardStyle(7);
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
        a = open(PinRussiaActivity.class);
        keys = a.findViewById(R.id.keyboard);
        for (int i = 0; i < 3; i++) {
            // Positions 15 to 17 of this board's grid hold the three bottom cells, F1 to F3.
            TextView cell = (TextView) keys.getAdapter().getView(15 + i, null, keys);
            assertLook(cell, "F" + (i + 1), 12, 0xFF00FFFF, "Lemonada-Light");
        }
        // With the status bar hidden, the placeholder shows and the window is set to
        // FLAG_FULLSCREEN.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_placeholder).getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        leave();
    }

    /**
     * The message bundle (Saudi board), the setting bundle (SIBS board), the card number (Huifu
     * board) and the enter key's label (the default board) reach the screen that opens.
     */
    @Test
    public void bundlesCardNumberAndEnterKeyReachTheirScreens() throws Exception {
        Bundle msg = new Bundle();
        msg.putString("titleLine1", "Pay 12.34");
        msg.putString("titleLine1_color", "#FF0000");
        msg.putString("textLine2", "to Shop");
        ped.setPinBoardMsg(msg);
        ped.setPinBoardStyle(10);
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
        Activity a = open(SaudiActivity.class);
        TextView title1 = a.findViewById(R.id.title1_tv);
        assertEquals("Pay 12.34", title1.getText().toString());
        // The title's colour comes from the "titleLine1_color" key as "#FF0000".
        assertEquals(0xFFFF0000, title1.getCurrentTextColor());
        assertEquals("to Shop", ((TextView) a.findViewById(R.id.text2_tv)).getText().toString());
        leave();

        Bundle setting = new Bundle();
        // The setting bundle takes colours as ARGB ints, not as "#RRGGBB" strings as the look
        // setters do.
        setting.putInt("backgroundColorConfirmButton", 0xFF0000FF);
        setting.putInt("textColorConfirmButton", 0xFFFFFF00);
        setting.putString("textConfirmButton", "OK");
        setting.putString("textCancelButton", "Stop");
        ped.setPinBoardSetting(setting);
        ped.setPinBoardStyle(27);
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
        a = open(PinSibsActivity.class);
        Button confirm = a.findViewById(R.id.rl_confirm);
        assertEquals("OK", confirm.getText().toString());
        assertEquals(0xFFFFFF00, confirm.getCurrentTextColor());
        assertEquals(0xFF0000FF, ((ColorDrawable) confirm.getBackground()).getColor());
        assertEquals("Stop", ((Button) a.findViewById(R.id.rl_cancel)).getText().toString());
        leave();

        ped.setCardNo("6222021234567890");
        ped.setPinBoardStyle(4);
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
        a = open(HuifuPinActivity.class);
        TextView card = a.findViewById(R.id.tv_show_cardNo_hf);
        // The card number is shown exactly as it was set.
        assertEquals("6222021234567890", card.getText().toString());
        leave();

        Bundle key = new Bundle();
        key.putString("KEY_ENTER", "OK");
        // Returns 0 when the enter-key bundle is accepted.
        assertEquals(0, ped.setPinBoardKey_Api(key));
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
        a = open(PinActivity.class);
        List<String> drawn = new ArrayList<>();
        // Records each drawText string instead of drawing it; the enter label is painted on a
        // canvas rather than held in a TextView, and the legacy graphics draws no glyphs.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // PinBlock's id is looked up by name in the activity's package and not taken from R.
        a.findViewById(a.getResources().getIdentifier("PinBlock", "id", a.getPackageName())).draw(canvas);
        // On failure, the message lists every text that was drawn.
        assertTrue(drawn.toString(), drawn.contains("OK"));
        leave();
    }

    /** A cell the full-screen board (style 2) gets back for another position fits that position. */
    @Test
    public void aRecycledCellOfTheFullScreenBoardFitsItsNewPosition() throws Exception {
        // The fixed board keeps the cells in known places: position 1 shows "2" and position 12 is
        // an image cell.
        ped.setPinBoardFixed(true);
        ped.setPinBoardStyle(2);
        assertEquals(0, ped.PEDGetExpress_Api("PIN", new byte[] {4}, 30, listener()));
        GridView keys = open(PinAllSreenActivity.class).findViewById(R.id.keyboard);
        // The digit cell is handed back as convertView, first for the image position and then for
        // another digit.
        View digit = keys.getAdapter().getView(0, null, keys);
        // The adapter must not reuse a TextView where an ImageView belongs.
        assertTrue(keys.getAdapter().getView(12, digit, keys) instanceof ImageView);
        assertEquals("2", ((TextView) keys.getAdapter().getView(1, digit, keys)).getText().toString());
        leave();
    }

    /** A call without a prompt opens the Saudi Marta board (style 11) as well. */
    @Test
    public void aCallWithoutAPromptOpensItsBoard() throws Exception {
        ped.setPinBoardStyle(11);
        // A null prompt still returns 0 and opens the style's board.
        assertEquals(0, ped.PEDGetExpress_Api(null, new byte[] {4}, 30, listener()));
        open(SaudiMartaActivity.class);
        leave();
    }

    // ---------------------------------------------------------------- helpers

    /** Text, size (px at the test screen's density 1), colour and asset font of a text view. */
    private static void assertLook(TextView v, String text, float size, int color, String font) {
        // Size is compared within 0.01 because getTextSize is a float; at density 1, a size of 20
        // is 20 px.
        assertEquals(text, v.getText().toString());
        assertEquals(size, v.getTextSize(), 0.01);
        assertEquals(color, v.getCurrentTextColor());
        // The legacy typeface shadow keeps the asset path the font was made from, for example
        // "fonts/Rubik-Bold.ttf".
        ShadowLegacyTypeface tf = Shadow.extract(v.getTypeface());
        assertEquals("fonts/" + font + ".ttf", tf.getFontDescription().getFamilyName());
    }

    /** The user leaves the screen: heard as a cancel, and the screen closes. */
    private void leave() throws InterruptedException {
        // Pause and stop stand for the user leaving; next then destroys the finishing screen.
        screen.pause().stop();
        assertEquals("cancel", next());
    }

    private IGetPinResultListenner listener() {
        // Each call gets a fresh listener, and all of them feed the same queue.
        return new JobTests.PinEvents(heard, String::new);
    }

    /** The screen the service started: checks its class and brings it up as the system does. */
    @SuppressWarnings("unchecked")
    private Activity open(Class<?> expected) {
        // JobTests.open takes a Class<Activity>, hence the unchecked cast of the expected class.
        screen = JobTests.open((Class<Activity>) expected);
        return screen.get();
    }

    /** What the listener hears next; meanwhile the main looper runs and a finishing screen is closed. */
    private String next() throws InterruptedException {
        return JobTests.await(heard, () -> {
            // A screen that is finishing is destroyed while the wait goes on, so it reaches
            // onDestroy as it would on a device; the isDestroyed check keeps it from being
            // destroyed twice.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.destroy();
            }
        });
    }
}
