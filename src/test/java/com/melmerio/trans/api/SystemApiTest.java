/*
 * Checks SystemApi's time setting, millisecond timer, version strings and environment writes under
 * Robolectric. On the A90S model, setting the time goes through SystemApiSB and shows up as a
 * broadcast intent carrying epoch milliseconds. Version and TUSN answers are taken on the A90Z
 * model, with Build fields changed through ReflectionHelpers and ShadowBuild. The model,
 * Build.DISPLAY and the hook answers are static, so the fields below capture them and tearDown
 * puts them back after each test.
 */
package com.melmerio.trans.api;

import static com.melmerio.appsdk.services.JobTests.epochMillis;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import cn.com.lornelix.CloudposHook;

import com.melmerio.trans.api.constants.GlobalConstants;
import com.melmerio.trans.api.constants.PosType;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.TimeUser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** SystemApi's time rules (calendar checks, the millisecond timer) and version answers. */
@RunWith(RobolectricTestRunner.class)
public class SystemApiTest {

    /**
     * Saved so tearDown can undo a test's model switch.
     */
    private final String model = PosType.model;
    /**
     * Saved because one test sets Build.DISPLAY to null; tearDown writes it back.
     */
    private final String display = Build.DISPLAY;

    /**
     * A fresh folder for each test; the env test points the app directory here, so paramBk.env
     * lands inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        CloudposHook.ANSWERS.clear();
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        PosType.model = model;
    }

    /** A90S: Gregorian month lengths, leap years, 00:00:00-23:59:59 and years 2000-2049. */
    @Test
    public void a90sSetsOnlyRealDatesAndTimes() {
        PosType.model = "A90S";
        Application app = RuntimeEnvironment.getApplication();
        SystemApiSB.SetContext(app);
        // 2024 is a leap year, so 29 February is accepted and the time is set.
        assertEquals(0, set(2024, 2, 29, 12, 34, 56));
        // The last broadcast is the one this call sent. Its system_time extra must equal what
        // epochMillis computes from the same six fields; a missing extra would read as 0.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.sfexpress.setSystemTime", last.getAction());
        assertEquals(epochMillis(2024, 2, 29, 12, 34, 56), last.getLongExtra("system_time", 0));

        // Boundaries that pass: 2000 is a leap year because it divides by 400, and 2049-12-31
        // 23:59:59 is the last accepted second.
        assertEquals(0, set(2000, 2, 29, 0, 0, 0));
        assertEquals(0, set(2049, 12, 31, 23, 59, 59));
        // Each of these fails with 1 for a single reason: 2023 is not a leap year, April has 30
        // days, month 13, hour 24, minute 60, and 2050 and 1999 lie outside 2000-2049.
        assertEquals(1, set(2023, 2, 29, 0, 0, 0));
        assertEquals(1, set(2024, 4, 31, 0, 0, 0));
        assertEquals(1, set(2024, 13, 1, 0, 0, 0));
        assertEquals(1, set(2024, 1, 1, 24, 0, 0));
        assertEquals(1, set(2024, 1, 1, 0, 60, 0));
        assertEquals(1, set(2050, 1, 1, 0, 0, 0));
        assertEquals(1, set(1999, 12, 31, 0, 0, 0));
    }

    /**
     * The timer counts milliseconds modulo 2^31: a stamp numerically above the current count was
     * taken before the counter last wrapped, so its time has long passed.
     */
    @Test
    public void timerExpiresAcrossTheCounterWrap() {
        // The count lies in 0 to 2^31-1.
        int now = SystemApi.TimerSet_Api();
        // A stamp taken just now has not reached 60000 ms, so the check gives 0.
        assertEquals(0, SystemApi.TimerCheck_Api(now, 60000));
        // 61 s back, masked to 31 bits so a count near 0 wraps to the top of the range. For
        // example, now = 1000 gives 2147423648. Elapsed is 61000 > 60000, so the check gives 1.
        assertEquals(1, SystemApi.TimerCheck_Api((now - 61000) & 0x7fffffff, 60000));
        // A stamp 1 s ahead of the count cannot belong to the current round. It is read as taken
        // before the last wrap, and so as expired.
        assertEquals(1, SystemApi.TimerCheck_Api((now + 1000) & 0x7fffffff, 60000));
    }

    /** ROM and firmware versions are never null; the TUSN is 000014 04 and the serial number. */
    @Test
    public void versionsAreNeverNullAndTheTusnWrapsTheSerialNumber() {
        PosType.model = "A90Z";
        SystemApiBY.SetContext(RuntimeEnvironment.getApplication());
        // With DISPLAY null, both version getters still give empty strings rather than null.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", null);
        assertEquals("", SystemApi.getROMVersion());
        assertEquals("", SystemApi.getFirmwareVersion());

        // The TUSN is the fixed prefix 00001404 followed by this serial.
        ShadowBuild.setSerial("N9876543210");
        assertEquals("00001404N9876543210", SystemApi.ReadPosTUSN());

        // The 64-byte version buffer gets the name at offset 0, a length byte at offset 20 and the
        // value from offset 21. The first byte of times comes back as 1.
        byte[] version = new byte[64];
        byte[] times = new byte[4];
        assertEquals(0, SystemApi.GetVersion_Api(version, times));
        // The same value GetAllVersion_Api's bundle holds under APICORE_VER, so the two calls
        // agree.
        String core = SystemApi.GetAllVersion_Api().getString("APICORE_VER");
        assertEquals("APICORE_VER", new String(version, 0, 11));
        assertEquals(core.length(), version[20]);
        assertEquals(core, new String(version, 21, core.length()));
        assertEquals(1, times[0]);
    }

    /** A value shorter than the cut length is stored whole. */
    @Test
    public void aShortEnvValueIsStoredWhole() throws Exception {
        // CurAppDir is static. It is saved here and restored in finally, so a failed assertion
        // cannot leave later tests pointed at a deleted temp folder.
        String dir = GlobalConstants.CurAppDir;
        try {
            GlobalConstants.CurAppDir = tmp.getRoot().getPath();
            // Three characters under a cut length of 120 are stored without being cut.
            assertEquals(0, SystemApi.PutEnv_Api("TERMID", "123", 120));
            byte[] value = new byte[32];
            // Reads TERMID back from section POSPARAMCONTENT of paramBk.env in the temp folder,
            // into a zeroed 32-byte buffer.
            FileApi.GetPrivateProfileString_Api("POSPARAMCONTENT", "TERMID", "", value,
                    new File(tmp.getRoot(), "paramBk.env").getPath());
            assertEquals("123", new String(value, 0, 3));
            // Nothing beyond the three characters came back.
            assertEquals(0, value[3]);
        } finally {
            GlobalConstants.CurAppDir = dir;
        }
    }

    /**
     * Narrowing casts let out-of-range values such as month 13 or hour 24 reach SetTime_Api
     * unchanged. Returns SetTime_Api's code: 0 when the time was set, 1 when it was refused.
     */
    private static int set(int year, int mon, int day, int hour, int min, int sec) {
        DateUser date = new DateUser();
        date.setYear((short) year);
        date.setMon((byte) mon);
        date.setDay((byte) day);
        TimeUser time = new TimeUser();
        time.setHour((byte) hour);
        time.setMin((byte) min);
        time.setSec((byte) sec);
        return SystemApi.SetTime_Api(date, time);
    }
}
