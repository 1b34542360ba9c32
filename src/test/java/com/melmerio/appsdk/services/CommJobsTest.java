/*
 * Runs the service's network jobs as a bound client would, with the terminal model chosen per
 * test. Each test calls start, which sets PosType.model, starts the service, puts a system-app
 * binder in place that records calls by method name and answers getSubscriberId, and binds an
 * SdkApiEngine. The tests then check two things: the callback results gathered in heard, and the
 * calls the system app recorded, read back through systemApp.calls. tearDown destroys the service
 * and restores the model.
 */
package com.melmerio.appsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.com.lornelix.TerminalApps;
import cn.com.systemserverapp.ISystemAppAidlInterface;
import cn.com.systemserverapp.SystemAppService;

import com.melmerio.appsdk.api.common.ApnHandler;
import com.melmerio.appsdk.api.common.CommHandler;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.appsdk.api.interfaces.IAPNOperSer;
import com.melmerio.appsdk.api.interfaces.IEthernetOperSer;
import com.melmerio.appsdk.api.struct.ApnInfo;
import com.melmerio.appsdk.api.struct.VsIpConfiguration;
import com.melmerio.trans.api.constants.PosType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Network jobs through the service: APN and mobile data through the system app, Ethernet with its
 * results, and the APN list (the terminal's APN store on the A90Z, the settings broadcasts on the
 * A90S).
 */
@RunWith(RobolectricTestRunner.class)
public class CommJobsTest {

    /**
     * PosType.model is a static field that every test overwrites, so the value seen at
     * construction is kept for tearDown to put back.
     */
    private final String model = PosType.model;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback results in arrival order, shared by the Ethernet stub and the default-APN listener;
     * each test asserts the whole list at once.
     */
    private final List<String> heard = new ArrayList<>();
    private ServiceController<SdkApiServices> service;
    private StandInTap systemApp;

    @After
    public void tearDown() {
        // The finally block restores the model even if destroy throws, so a later test never
        // starts on a leftover terminal.
        try {
            service.destroy();
        } finally {
            PosType.model = model;
        }
    }

    /**
     * The order is fixed: the model is set, then the service starts, then the system-app binder is
     * placed, and the engine is bound last. The getSubscriberId answer is the default IMSI, which
     * a test may replace in systemApp.answers.
     */
    private SdkApiEngine start(String terminal) throws Exception {
        PosType.model = terminal;
        service = ServiceHost.start();
        systemApp = StandInTap.over(app, TerminalApps.SYSTEM_APP, SystemAppService.class, ISystemAppAidlInterface.class);
        systemApp.answers.put("getSubscriberId", a -> "460001234567890");
        return ServiceHost.bind(service.get());
    }

    /**
     * One Ethernet callback stub serves every call in the Ethernet test; each result is logged
     * with a prefix, so the order of open, save, read and close can be checked in one list.
     */
    private final IEthernetOperSer results = new IEthernetOperSer.Stub() {
        @Override
        public void EthernetSaveStaticConfigResult(int result) {
            heard.add("static " + result);
        }

        @Override
        public void EthernetSaveDhcpConfigResult(int result) {
            heard.add("dhcp " + result);
        }

        @Override
        public void EthernetOpenResult(int result) {
            heard.add("open " + result);
        }

        @Override
        public void EthernetCloseResult(int result) {
            heard.add("close " + result);
        }

        @Override
        public void EthernetGetIpConfigResult(VsIpConfiguration config) {
            // The configuration fields are read by reflection and joined with spaces; a null field
            // would print as "null", so an empty one shows only as a gap.
            heard.add("config " + ReflectionHelpers.getField(config, "ipAssignment") + " "
                    + ReflectionHelpers.getField(config, "ipAddress") + " "
                    + ReflectionHelpers.getField(config, "gateway") + " "
                    + ReflectionHelpers.getField(config, "dnsServers"));
        }
    };

    @Test
    public void anApnAndMobileDataAreSetThroughTheSystemApp() throws Exception {
        CommHandler comm = start("A90Z").getCommHandler();
        ContentValues apn = new ContentValues();
        apn.put("name", "Shop");
        apn.put("apn", "cmnet");
        // addApn reports the default-APN outcome through this listener; the test expects exactly
        // one "default true".
        comm.addApn(apn, new IAPNOperSer.Stub() {
            @Override
            public void setDefaultAPNResult(boolean result) {
                heard.add("default " + result);
            }
        });
        comm.openGPRS(true);
        comm.openGPRS(false);
        assertEquals(Collections.singletonList("default true"), heard);
        // The expected text embeds apn.toString(), so it matches only if the system app received
        // values that print the same way.
        assertEquals(Collections.singletonList("addApn[" + apn + "]"), systemApp.calls("addApn"));
        assertEquals(Collections.singletonList("setDefaultApn[1]"), systemApp.calls("setDefaultApn"));
        // Each openGPRS call becomes one setDataEnabled call with the same flag, in call order.
        assertEquals(Arrays.asList("setDataEnabled[true]", "setDataEnabled[false]"), systemApp.calls("setDataEnabled"));
    }

    @Test
    public void ethernetOpensClosesAndKeepsItsConfiguration() throws Exception {
        CommHandler comm = start("A90Z").getCommHandler();
        comm.EthernetOpen(results);
        // The arguments are address, prefix length 24, gateway and DNS; the read-back log shows
        // everything except the prefix.
        comm.EthernetSaveStaticConfig(results, "192.168.1.50", "24", "192.168.1.1", "8.8.8.8");
        comm.EthernetGetIpConfig(results);
        comm.EthernetSaveDhcpConfig(results);
        comm.EthernetGetIpConfig(results);
        comm.EthernetClose(results);
        assertEquals(Arrays.asList("open 1", "static 1", "config STATIC 192.168.1.50 192.168.1.1 8.8.8.8",
                "dhcp 1", "config DHCP   ", "close 1"), heard);
        // Exactly one saveStaticConfig call reaches the system app, and the prefix "24" is passed
        // through as given.
        assertEquals(Collections.singletonList("saveStaticConfig[192.168.1.50, 24, 192.168.1.1, 8.8.8.8]"),
                systemApp.calls("saveStaticConfig"));
    }

    @Test
    public void theApnListIsKeptInTheTerminalsApnStore() throws Exception {
        ApnHandler apns = start("A90Z").getApnHandler();
        // The store starts empty, and an empty store yields null from getAllApnList rather than an
        // empty list.
        assertEquals(0, apns.ApnOpen());
        assertNull(apns.getAllApnList());
        // Ids are given in insertion order from 1. The most recently added APN becomes the
        // preferred one, as the getPreferApn_Api check after the second add shows.
        assertEquals(0, apns.AddApn_Api(apn("Shop", "cmnet", "8080")));
        assertEquals(0, apns.AddApn_Api(apn("Backup", "cmwap", "9090")));
        List<ApnInfo> list = apns.getAllApnList();
        assertEquals(Arrays.asList("1 Shop cmnet 460 00 8080 1", "2 Backup cmwap 460 00 9090 1"),
                Arrays.asList(text(list.get(0)), text(list.get(1))));
        assertEquals("2 Backup cmwap 460 00 9090 1", text(apns.getPreferApn_Api()));
        // The lookup matches on the name and on the numeric MCC plus MNC, here 460 + 00 = 46000,
        // so an unknown name gives false.
        assertTrue(apns.getGprsAPNId("Shop", "46000"));
        assertFalse(apns.getGprsAPNId("Other", "46000"));

        assertEquals(0, apns.SelectedApn_Api("Shop"));
        assertEquals("1 Shop cmnet 460 00 8080 1", text(apns.getPreferApn_Api()));
        // The id is passed as a string; entry 2 keeps its id and takes the new apn "internet".
        assertEquals(0, apns.updateGprsAPN("2", apn("Backup", "internet", "9090")));
        assertEquals("2 Backup internet 460 00 9090 1", text(apns.getAllApnList().get(1)));
        assertEquals(0, apns.setDefaultApn(2));
        assertEquals("Backup", apns.getPreferApn_Api().name);
        // Deleting by id returns a boolean. Deleting by name and numeric returns 0 when an entry
        // is removed and 1 when none matches, so the second delete of "Shop" gives 1.
        assertTrue(apns.DeleteApn_Api(2));
        assertEquals(0, apns.DeleteApn("Shop", "46000"));
        assertEquals(1, apns.DeleteApn("Shop", "46000"));
        // Both entries are gone, so the list reads as null again.
        assertNull(apns.getAllApnList());
        // Without MCC and MNC the APN takes the SIM's: its IMSI's first 3 and next 2 digits.
        systemApp.answers.put("getSubscriberId", a -> "262029876543210");
        ApnInfo sim = apn("Sim", "internet", "80");
        sim.mcc = null;
        sim.mnc = null;
        // This APN is the only entry, so the preferred APN read back is the one just added.
        assertEquals(0, apns.AddApn_Api(sim));
        assertEquals("262 02", apns.getPreferApn_Api().mcc + " " + apns.getPreferApn_Api().mnc);
    }

    @Test
    public void theApnJobsAreBroadcastToTheSettingsOnTheA90s() throws Exception {
        ApnHandler apns = start("A90S").getApnHandler();
        // The default IMSI and this SIM operator both yield MCC 460 and MNC 00, so the expected
        // JSON below holds whichever source this model uses.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        // The settings app answers a search whether an APN of that name exists.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reply says is_apn_exist is true only for the name "Shop", so any other name
                // reads as absent.
                context.sendBroadcast(new Intent("com.android.action.SEARCH_APN_RESULT")
                        .putExtra("is_apn_exist", "Shop".equals(intent.getStringExtra("apn"))));
            }
        }, new IntentFilter("com.android.action.SEARCH_APN"));
        assertEquals(0, apns.ApnOpen());
        ApnInfo shop = apn("Shop", "cmnet", "8080");
        shop.mcc = null;
        shop.mnc = null;
        // authType "PAP" is sent as authtype "1" in the JSON below.
        shop.authType = "PAP";
        assertEquals(0, apns.AddApn_Api(shop));
        // SET_APN carries the APN as JSON in the apn_data extra; last picks the most recent
        // broadcast with that action.
        JSONObject sent = new JSONObject(last("com.android.action.SET_APN").getStringExtra("apn_data"));
        assertEquals("Shop cmnet 460 00 46000 1 8080", sent.getString("name") + " " + sent.getString("apn") + " "
                + sent.getString("mcc") + " " + sent.getString("mnc") + " " + sent.getString("numeric") + " "
                + sent.getString("authtype") + " " + sent.getString("port"));
        // getGprsAPNId waits for the SEARCH_APN_RESULT broadcast, so it runs off the main thread
        // while the main looper is idled, letting the receiver above answer.
        assertTrue(onBinderThread(() -> apns.getGprsAPNId("Shop", "46000")));
        assertFalse(onBinderThread(() -> apns.getGprsAPNId("Other", "46000")));
        assertEquals(0, apns.SelectedApn_Api("Shop"));
        // SelectedApn_Api also goes out as a SEARCH_APN broadcast, with the name in the apn extra.
        assertEquals("Shop", last("com.android.action.SEARCH_APN").getStringExtra("apn"));
        assertEquals(0, apns.DeleteApn("Shop", "46000"));
        // The DEL_APN payload holds only the apn name and the numeric.
        assertEquals("{\"apn\":\"Shop\",\"numeric\":\"46000\"}",
                last("com.android.action.DEL_APN").getStringExtra("apn_data"));
    }

    /**
     * Builds an APN with MCC 460, MNC 00 and authType "1"; tests that want the SIM's values set
     * mcc and mnc to null afterwards.
     */
    private static ApnInfo apn(String name, String apn, String port) {
        ApnInfo info = new ApnInfo();
        info.name = name;
        info.apn = apn;
        info.mcc = "460";
        info.mnc = "00";
        info.port = port;
        info.authType = "1";
        return info;
    }

    private static String text(ApnInfo a) {
        // Flattens an APN into space-separated fields: id, name, apn, mcc, mnc, port and authType.
        return a.apnId + " " + a.name + " " + a.apn + " " + a.mcc + " " + a.mnc + " " + a.port + " " + a.authType;
    }

    private Intent last(String action) {
        // Walks every broadcast sent so far and keeps the latest one with the action, or null if
        // none was sent.
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    /** A call that waits for a broadcast, made as a client makes it while the main looper runs. */
    private static <T> T onBinderThread(Callable<T> call) throws Exception {
        // Runs the call on a new thread. Until it finishes, the main looper is idled every 10 ms
        // so broadcasts sent during the call reach receivers on the main thread. task.get rethrows
        // a failure of the call wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }
}
