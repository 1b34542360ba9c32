/*
 * Opens scans through ScanApi.ScanOpen_Api and reads either the Intent of the screen it starts or
 * the reports that reach the callback. This pins which scanner screen and decoding engine each
 * terminal, bundle and licence file leads to. Licence files are real files, deleted before and
 * after each test, and the terminal is changed by writing Build fields. Reports travel from
 * ScanApi's watcher thread through the reports queue, so the timing tests poll it with time
 * limits. tearDown closes the scan, the screen and the engine, so the next test starts from
 * nothing.
 */
package com.ixletra.lib;

import static com.melmerio.appsdk.services.JobTests.cameras;
import static com.melmerio.appsdk.services.JobTests.scanReports;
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

import cn.com.lornelix.TerminalApps;
import com.ixletra.lib.by.RussiaScannerActivity;
import com.ixletra.lib.by.ScannerActivity;
import com.ixletra.lib.by.UMScannerActivity;
import com.ixletra.lib.tools.VsScanTools;
import com.melmerio.appsdk.api.interfaces.IScanResult;
import com.melmerio.trans.api.SystemApi;
import com.symefen.codelib.decoder.DecoderManager;
import com.symefen.codelib.decoder.FormatStore;
import com.syrevio.SuperGarreTra;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.UMSCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * ScanApi picks the scanner screen by terminal, bundle and licence files, and its watcher hands
 * what the screen reports (done, cancel, timeout) to the caller's IScanResult.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanApiTest {

    /**
     * Every licence path the tests may create; all of them are deleted around each test, so each
     * engine choice starts from none.
     */
    private static final String[] LICENCES = {VsScanTools.LICENSE_PATHNAME_SUPER,
            VsScanTools.LICENSE_PATHNAME_YUYAN, VsScanTools.LICENSE_PATHNAME_SHENGYUAN};

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final IScanResult callback = scanReports(reports);
    /**
     * The controller of a screen the test brought up, kept so tearDown can take it down.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        SystemApi.SetContext(app);
        TerminalApps.registerAll(app);
        cameras();
        deleteLicences();
    }

    @After
    public void tearDown() throws Exception {
        ScanApi.ScanClose_Api();
        if (screen != null)
            screen.pause().stop().destroy();
        // Lets the watcher thread see the cleared flag before the next test opens a scan.
        Thread.sleep(60);
        deleteLicences();
        // The engine keeps the first screen's context: each test starts with a new one.
        SuperGarreTra engine = ReflectionHelpers.getStaticField(SuperGarreTra.class, "decoderLibrary");
        if (engine != null)
            engine.closeInstance();
    }

    @Test
    public void theLicenceFileChoosesTheEngine() throws Exception {
        // Licence files pile up across this test. With none, the engine is 4; ShengYuan alone
        // gives 1; adding YuYan gives 2; with all three, Super's 4 wins. So Super comes before
        // YuYan, and YuYan before ShengYuan.
        assertEquals(4, open(new Bundle(), ScannerActivity.class).getInt("alogType"));
        licence(VsScanTools.LICENSE_PATHNAME_SHENGYUAN);
        assertEquals(1, open(new Bundle(), ScannerActivity.class).getInt("alogType"));
        licence(VsScanTools.LICENSE_PATHNAME_YUYAN);
        assertEquals(2, open(new Bundle(), ScannerActivity.class).getInt("alogType"));
        licence(VsScanTools.LICENSE_PATHNAME_SUPER);
        Bundle param = open(new Bundle(), ScannerActivity.class);
        assertEquals(4, param.getInt("alogType"));
        // The caller's bundle goes on with the defaults filled in.
        assertEquals("auto", param.getString(ScanApi.BDL_SCAN_TOOLS));
        assertEquals("60", param.getString(ScanApi.BDL_SCAN_TIMEOUTS));
    }

    @Test
    public void theModeToolAndTerminalChooseTheScreen() throws Exception {
        // A ums mode opens UMScannerActivity and custom opens RussiaScannerActivity; zbar as the
        // tool opens CaptureActivity, or UMSCaptureActivity when combined with ums.
        open(mode("ums", null), UMScannerActivity.class);
        open(mode("custom", null), RussiaScannerActivity.class);
        open(mode(null, "zbar"), CaptureActivity.class);
        open(mode("ums", "zbar"), UMSCaptureActivity.class);
        // The A90S always scans with zbar.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "A90S");
        assertEquals("zbar", open(mode(null, "auto"), CaptureActivity.class).getString(ScanApi.BDL_SCAN_TOOLS));
        // A UPT terminal scans through its UPT service on the caller's thread, with no screen.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A90Z-upt-1.0");
        // The single report is already in the queue when ScanOpen_Api returns, and no activity has
        // been started.
        ScanApi.ScanOpen_Api(app, new Bundle(), callback);
        assertEquals(1, reports.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theShengYuanEngineGetsTheBarcodeModeAsItsFormats() throws Exception {
        licence(VsScanTools.LICENSE_PATHNAME_SHENGYUAN);
        // Formats come as 52 flags indexed by id; 17, 18, 19 and 26 are the ids the QR-only mode
        // turns on.
        int[] twoD = {17, 18, 19, 26};
        // The array is fetched once, before any scan, so the checks rely on each open writing into
        // this same array.
        byte[] formats = FormatStore.getInstance(app).getFormat();

        open(codeMode(ScanApi.BDL_SCAN_CODE_ONLY_QRCODE), ScannerActivity.class);
        for (int id = 0; id < 52; id++)
            assertEquals("id " + id, contains(twoD, id) ? 1 : 0, formats[id]);

        // Barcode-only turns on ids 0 to 25 except 17, 18 and 19, and none from 26 up.
        open(codeMode(ScanApi.BDL_SCAN_CODE_ONLY_BARCODE), ScannerActivity.class);
        for (int id = 0; id < 52; id++)
            assertEquals("id " + id, id <= 25 && !contains(twoD, id) ? 1 : 0, formats[id]);

        open(codeMode(ScanApi.BDL_SCAN_CODE_ALL), ScannerActivity.class);
        for (int id = 0; id < 52; id++)
            assertEquals("id " + id, 1, formats[id]);
    }

    @Test
    public void multiScanReportsEachCodeAndTimesOutAfterTheLast() throws Exception {
        Bundle param = new Bundle();
        param.putBoolean(ScanApi.BDL_SCAN_MULTTIME, true);
        // The screen stays open and goes on scanning after each code.
        ScannerActivity activity = start(param);
        // start also built the screen, so onSuccesResult can be called on it as a read would.
        activity.onSuccesResult("A", "QR CODE");
        assertEquals("ok A", reports.poll(2, TimeUnit.SECONDS));
        assertFalse(activity.isFinishing());
        activity.onSuccesResult("B", "QR CODE");
        assertEquals("ok B", reports.poll(2, TimeUnit.SECONDS));

        // Closes the first scan and gives its watcher time to stop before a new scan opens.
        ScanApi.ScanClose_Api();
        Thread.sleep(60);

        // The timeout counts from the last code, not from the start (codes as a screen reports them).
        param.putString(ScanApi.BDL_SCAN_TIMEOUTS, "1");
        open(param, ScannerActivity.class);
        Thread.sleep(600);
        // Sets the fields a screen sets after a read; the watcher picks them up and reports ok C.
        ScanApi.SCANS_DATA = "C";
        ScanApi.SCANS_STATUS = ScanApi.SCANS_DONE;
        assertEquals("ok C", reports.poll(2, TimeUnit.SECONDS));
        long last = System.currentTimeMillis();
        assertEquals("4 scan time outs", reports.poll(3, TimeUnit.SECONDS));
        // Opened at 0 with a timeout of 1 and given a code at about 600 ms, the scan times out at
        // least 900 ms after that code, which is past the 1000 ms mark counted from the open.
        assertTrue(System.currentTimeMillis() - last >= 900);
    }

    @Test
    public void aScanOpenedAgainTimesOutFromItsOwnStart() throws Exception {
        Bundle param = new Bundle();
        param.putString(ScanApi.BDL_SCAN_TIMEOUTS, "1");
        open(param, ScannerActivity.class);
        Thread.sleep(600);
        long opened = System.currentTimeMillis();
        // Reopening 600 ms into a timeout of 1 restarts the count: the one timeout report comes at
        // least 900 ms after the second open, and no second report follows within 300 ms.
        open(param, ScannerActivity.class);
        assertEquals("4 scan time outs", reports.poll(3, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - opened >= 900);
        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void theScreensComeUpWithoutAParamBundle() {
        // Without a bundle the screens take the ShengYuan engine, which ScanApi sets up first.
        DecoderManager.getInstance(app);
        screen = Robolectric.buildActivity(RussiaScannerActivity.class, new Intent(app, RussiaScannerActivity.class)).setup();
        // The first screen goes through its whole life before the second is built; tearDown takes
        // the second one down.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(UMScannerActivity.class, new Intent(app, UMScannerActivity.class)).setup();
    }

    /** Opens a scan and returns the bundle handed to the screen that it starts, which must be screenClass. */
    private Bundle open(Bundle param, Class<? extends Activity> screenClass) {
        return started(param, screenClass).getBundleExtra("param");
    }

    private Intent started(Bundle param, Class<? extends Activity> screenClass) {
        assertEquals(0, ScanApi.ScanOpen_Api(app, param, callback));
        // Idles the main looper, so anything ScanOpen_Api posted there has run and the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        // The scan is started from the application, not from an activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    /** Opens a scan and brings up the scanner screen it starts. */
    private ScannerActivity start(Bundle param) {
        Intent intent = started(param, ScannerActivity.class);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, intent).setup();
        screen = controller;
        return controller.get();
    }

    private static Bundle mode(String mode, String tools) {
        Bundle b = new Bundle();
        b.putString(ScanApi.BDL_SCAN_MODE, mode);
        // The tool is left out when null so ScanApi fills in its default, while the mode key is
        // written even when it is null.
        if (tools != null)
            b.putString(ScanApi.BDL_SCAN_TOOLS, tools);
        return b;
    }

    private static Bundle codeMode(int mode) {
        Bundle b = new Bundle();
        b.putInt(ScanApi.BDL_SCAN_CODE_MODE, mode);
        return b;
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids)
            if (i == id)
                return true;
        return false;
    }

    private static void licence(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // createNewFile returns false for a file that already exists, so this also checks that the
        // previous licences were deleted.
        assertTrue(file.createNewFile());
    }

    private static void deleteLicences() {
        for (String path : LICENCES)
            new File(path).delete();
    }
}
