package com.symefen.codelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.symefen.codelib.decoder.Decoder2;
import com.symefen.codelib.utils.DeviceInfo;
import com.symefen.codelib.utils.LicenseManager;
import com.symefen.codesetting.hsm.hw.DecoderNative;
import com.syrevio.SuperGarreTra;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The scanner's licence checks stay in force: without a licence that the decoder accepts, and
 * once the trial has run out, the decoders refuse to decode.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences database;

    @Before
    public void setUp() {
        // LicenseManager keeps the context of its first instance: give it this test's.
        ReflectionHelpers.setStaticField(LicenseManager.class, "appContext", null);
        new LicenseManager(app);
        database = app.getSharedPreferences("database", Context.MODE_MULTI_PROCESS);
    }

    @Test
    public void withoutAnAcceptedLicenceTheDecodersRefuse() throws Exception {
        // Activation data and a running trial, but no signature the decoder accepts.
        trial(System.currentTimeMillis() - DAY, 30);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ".update.dat"))) {
            out.write(new byte[64]);
        }
        assertTrue(new LicenseManager(app).checkLicense(app));
        assertFalse(DeviceInfo.getInstance(app).isActivated(app));

        Decoder2 decoder = new Decoder2(app);
        assertFalse(decoder.decodeBytes(new byte[64 * 48], 64, 48));
        // Refused before the native decoder is asked for anything.
        assertNull(decoder.getResultText());

        DecoderNative decoderNative = new DecoderNative();
        assertFalse(decoderNative.connect(app));
        assertEquals(1, decoderNative.decodeImage(new byte[64 * 48], 64, 48, new byte[7100], new int[2], new byte[52]));

        assertFalse(SuperGarreTra.loadSignature(app, "0123456789ABCDEF"));
    }

    @Test
    public void anExpiredTrialIsRefusedAndMarked() throws Exception {
        trial(System.currentTimeMillis() - 31 * DAY, 30);
        assertFalse(new LicenseManager(app).checkLicense(app));
        assertEquals(0, database.getLong("date", -1));
        File update = new File(app.getFilesDir(), ".update.dat");
        assertEquals("expired", new String(Files.readAllBytes(update.toPath())));
        // With the date cleared the trial check passes again; the mark keeps the decoder locked.
        assertTrue(new LicenseManager(app).checkLicense(app));
        assertFalse(DeviceInfo.getInstance(app).isActivated(app));
    }

    private void trial(long start, int days) {
        database.edit().putLong("date", start).putInt("remain", days).commit();
    }
}
