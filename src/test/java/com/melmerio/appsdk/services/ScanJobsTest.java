package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.cameras;
import static com.melmerio.appsdk.services.JobTests.scanReports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.ixletra.lib.ScanApi;
import com.ixletra.lib.by.RussiaScannerActivity;
import com.ixletra.lib.by.ScannerActivity;
import com.ixletra.lib.by.UMScannerActivity;
import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.interfaces.IScanResult;
import com.melmerio.appsdk.api.scan.ScanHandler;
import com.melmerio.trans.api.constants.PosType;
import com.syrevio.SuperGarreTra;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The scan jobs of ScanHandler as a client app runs them: ScanOpen_Api starts the screen that
 * ScanApi picks, and what the screen reports reaches the client's IScanResult. With no licence file
 * the A90Z scans with the Super engine, whose licence check refuses; the A90S scans with the zbar
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final IScanResult client = scanReports(reports);
    private ServiceController<SdkApiServices> controller;
    private ScanHandler scan;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        scan = ServiceHost.bind(controller.get()).getScanHandler();
        cameras();
    }

    @After
    public void tearDown() throws Exception {
        scan.ScanClose_Api();
        close();
        PosType.model = ServiceHost.MODEL;
        SuperGarreTra engine = ReflectionHelpers.getStaticField(SuperGarreTra.class, "decoderLibrary");
        if (engine != null)
            engine.closeInstance();
        controller.destroy();
    }

    @Test
    public void theA90zScreensReportThroughIScanResult() throws Exception {
        // Typed entry on the plain screen; the engine's licence check refuses the camera.
        Bundle param = new Bundle();
        param.putBoolean(ScanApi.BDL_SCAN_CANINPUT, true);
        Activity activity = open(param, ScannerActivity.class);
        assertEquals("扫码未激活，请先激活", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.input_barcode_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_barcode_no)).setText("6901234567892");
        ShadowDialog.getLatestDialog().findViewById(R.id.input_barcode_confirm).performClick();
        assertEquals("ok 6901234567892", reports.poll(2, TimeUnit.SECONDS));
        close();

        // Cancel on the "ums" screen.
        activity = open(mode("ums"), UMScannerActivity.class);
        activity.findViewById(R.id.loca_show_btncancle).performClick();
        assertEquals("2 user cancle", reports.poll(2, TimeUnit.SECONDS));
        assertTrue(activity.isFinishing());
        close();

        // The "custom" screen's bottom button is reported, then the cancel it makes.
        param = mode("custom");
        param.putString("scan_custom_button_show", "true");
        activity = open(param, RussiaScannerActivity.class);
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals("button bottom button click", reports.poll(2, TimeUnit.SECONDS));
        assertEquals("2 user cancle", reports.poll(2, TimeUnit.SECONDS));
        close();

        // Nothing scanned in time.
        param = new Bundle();
        param.putString(ScanApi.BDL_SCAN_TIMEOUTS, "1");
        long opened = System.currentTimeMillis();
        activity = open(param, ScannerActivity.class);
        assertEquals("4 scan time outs", reports.poll(3, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - opened >= 1000);
    }

    @Test
    public void closeEndsTheScanWithNoReport() throws Exception {
        Activity activity = open(new Bundle(), ScannerActivity.class);
        assertEquals(0, scan.ScanClose_Api());
        assertTrue(activity.isFinishing());
        assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
    }

    /** Opens a scan through the handler and brings up the screen it starts, which must be screenClass. */
    private Activity open(Bundle param, Class<? extends Activity> screenClass) throws Exception {
        assertEquals(0, scan.ScanOpen_Api(param, client));
        shadowOf(Looper.getMainLooper()).idle();
        screen = JobTests.open(screenClass);
        return screen.get();
    }

    /** Ends the screen and lets the watcher thread leave before the next scan opens. */
    private void close() throws InterruptedException {
        if (screen != null)
            screen.pause().stop().destroy();
        screen = null;
        Thread.sleep(60);
    }

    private static Bundle mode(String mode) {
        Bundle b = new Bundle();
        b.putString(ScanApi.BDL_SCAN_MODE, mode);
        return b;
    }
}
