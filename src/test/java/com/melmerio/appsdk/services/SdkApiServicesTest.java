/*
 * Tests drive SdkApiServices through ServiceHost. Each test first resets the static state the
 * service keeps outside any instance: the permission flag, the application type, both result maps,
 * the package being installed and the VOS waiter. It then starts and binds a fresh service and
 * either calls engine getters or sends broadcasts and idles the main looper so the registered
 * receivers run. Install and uninstall listeners are stored in resultMap under a package name and
 * record into heard. Assertions read heard, resultFlagMap, toasts, and the intents broadcast or
 * started.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IInterface;
import android.os.Looper;
import android.os.Process;

import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.appsdk.api.interfaces.IApkInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.IApkUnInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.IVosInstallResultAIDL;
import com.melmerio.appsdk.api.system.SystemHandler;
import com.melmerio.trans.api.SystemApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The service as the start runs it (create, bind, the engine's getters) and its own rules: the
 * permission check of the getters once switched on, the install-result receiver and the VOS
 * update receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkApiServicesTest {

    /**
     * Installed in setUp; the install-success test expects its activity PKG + ".Main" to be
     * started.
     */
    private static final String PKG = "com.demo.shop";
    /**
     * The permission getPrinterHandler demands once the check is on; the refusal message quotes it
     * verbatim.
     */
    private static final String PRINTER = "smartpos.deviceservice.permission.Printer";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each listener callback appends one string such as "com.demo.shop 1 success" or "vos done",
     * so whole-list comparisons also catch duplicate calls.
     */
    private final List<String> heard = new ArrayList<>();
    private ServiceController<SdkApiServices> controller;
    private SdkApiEngine engine;

    @Before
    public void setUp() throws Exception {
        // These fields are static and survive from one test or service instance to the next, so
        // they are reset before the service is created.
        PermissionsUtils.checkFlag = false;
        SystemApi.setApplicationType_Api(false);
        SdkApiServices.resultMap.clear();
        SdkApiServices.resultFlagMap.clear();
        SdkApiServices.installPackName = null;
        SdkApiServices.installPackNameIsNull = false;
        // Without this, a waiter left by an earlier test would answer the VOS broadcasts of this
        // one.
        setVosWaiter(null);
        // The package must exist before any install result for it arrives.
        installApp(PKG);
        controller = ServiceHost.start();
        engine = ServiceHost.bind(controller.get());
    }

    @After
    public void tearDown() {
        controller.destroy();
        // The flag is static, so it is switched off for whatever runs next.
        PermissionsUtils.checkFlag = false;
    }

    // --- the start's path ---

    @Test
    public void createKeepsTheServiceAsContextAndListensForPrinterVosAndInstallResults() {
        // onCreate keeps the service itself in the static mContext.
        assertSame(controller.get(), SdkApiServices.mContext);
        List<String> actions = new ArrayList<>();
        // Actions are gathered from every receiver the application holds, so the check does not
        // depend on which receiver owns which action.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            w.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        assertTrue(actions.containsAll(Arrays.asList(
                "com.melmerio.wirelessprinter.connect", "com.melmerio.wirelessprinter.disconnect",
                "android.intent.action.VOS_UPDATE_STATUS",
                InstallBroadCardReceiver.INSTALL_ACTION, InstallBroadCardReceiver.UNINSTALL_ACTION)));
    }

    @Test
    public void aDestroyedServiceLeavesNoVosOrInstallReceiverBehind() {
        // The receiver list is read after destroy, while no service exists.
        controller.destroy();
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            w.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        // A new service is started so that tearDown has a live controller to destroy; the
        // assertions use the snapshot taken before it.
        controller = ServiceHost.start();
        assertFalse(actions.contains("android.intent.action.VOS_UPDATE_STATUS"));
        assertFalse(actions.contains(InstallBroadCardReceiver.INSTALL_ACTION));
    }

    @Test
    public void everyGetterHandsOutItsHandlerButTheSixWithoutOne() throws Exception {
        // These six getters are expected to hand out null.
        List<String> none = Arrays.asList("getAuthFaceHandler", "getCashBoxHandler", "getIDCardHandler",
                "getIRThermometerHandler", "getMemCardHandler", "getNumKeyBoardHandler");
        Map<String, IInterface> handlers = ServiceHost.handlers(engine);
        // handlers lists every getter of the AIDL in transaction order, so adding or removing a
        // getter changes this count.
        assertEquals(35, handlers.size());
        for (Map.Entry<String, IInterface> h : handlers.entrySet()) {
            if (none.contains(h.getKey())) {
                assertNull(h.getKey(), h.getValue());
            } else {
                // The getter's declared return type is its AIDL interface, and the returned object
                // must implement it.
                Class<?> type = SdkApiEngine.class.getMethod(h.getKey()).getReturnType();
                assertTrue(h.getKey(), type.isInstance(h.getValue()));
            }
        }
    }

    // --- the permission check ---

    @Test
    public void withTheCheckOnAGetterRefusesAClientWithoutItsPermission() throws Exception {
        PermissionsUtils.checkFlag = true;
        try {
            engine.getPrinterHandler();
            fail();
        } catch (SecurityException e) {
            // The whole message is compared, so its wording and the permission name must stay
            // exactly as shown.
            assertEquals("Permission denied, requires " + PRINTER + " permission.", e.getMessage());
        }
    }

    @Test
    public void withTheCheckOnAGetterAnswersAClientHoldingItsPermissions() throws Exception {
        PermissionsUtils.checkFlag = true;
        // The grant goes to the application, which the check consults for the calling client.
        shadowOf(app).grantPermissions(PRINTER);
        assertNotNull(engine.getPrinterHandler());
        // the system handler asks for two: Beeper alone is not enough
        shadowOf(app).grantPermissions("smartpos.deviceservice.permission.Beeper");
        try {
            engine.getSystemHandler();
            fail();
        } catch (SecurityException e) {
            // The refusal names the permission still missing, here DeviceInfo.
            assertTrue(e.getMessage().contains("smartpos.deviceservice.permission.DeviceInfo"));
        }
    }

    @Test
    public void gettersWithoutACheckAnswerWithTheCheckOn() throws Exception {
        PermissionsUtils.checkFlag = true;
        // Neither of these getters throws, although no permission has been granted.
        assertNotNull(engine.getCommHandler());
        assertNotNull(engine.getHsmHandler());
    }

    @Test
    public void aClientSwitchesTheCheckOnThroughTheSystemHandler() throws Exception {
        // A client turns the check on; getPiccHandler then refuses, since no permission was
        // granted.
        engine.getSystemHandler().validatePermission(true);
        assertTrue(PermissionsUtils.checkFlag);
        try {
            engine.getPiccHandler();
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void onlyTheSystemOrThisAppSwitchesTheCheckOff() throws Exception {
        SystemHandler system = engine.getSystemHandler();
        PermissionsUtils.checkFlag = true;
        // A caller that is neither this process's uid nor the system's is refused, and the flag
        // stays on.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        try {
            system.validatePermission(false);
            fail();
        } catch (SecurityException expected) {
        }
        assertTrue(PermissionsUtils.checkFlag);
        // The system uid is allowed to switch the check off.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        system.validatePermission(false);
        assertFalse(PermissionsUtils.checkFlag);
    }

    // --- the install-result receiver ---

    @Test
    public void installResultOfTheAppBeingInstalledReachesItsClientAndIsAnnounced() {
        // The reported package equals installPackName, so the result counts as the app being
        // installed.
        SdkApiServices.installPackName = PKG;
        SdkApiServices.resultMap.put(PKG, installListener());
        broadcast(new Intent(InstallBroadCardReceiver.INSTALL_ACTION)
                .putExtra("code", 1).putExtra("msg", "ok").putExtra("pkg", PKG));
        // Code 1 reaches the listener as code 1 with the message "success", whatever msg the
        // broadcast carried ("ok" here).
        assertEquals(Arrays.asList(PKG + " 1 success"), heard);
        assertEquals(Boolean.TRUE, SdkApiServices.resultFlagMap.get(PKG));
        // After delivery the listener is removed, the flag is set and installPackName is cleared,
        // so a second result for PKG finds no listener.
        assertFalse(SdkApiServices.resultMap.containsKey(PKG));
        assertNull(SdkApiServices.installPackName);
        assertEquals(app.getString(R.string.disp_apkinstalsuccess), ShadowToast.getTextOfLatestToast());
        // The announced broadcast passes on the original code, msg and pkg, not the translated
        // ones.
        Intent announced = announced();
        assertEquals(1, announced.getIntExtra("code", 0));
        assertEquals("ok", announced.getStringExtra("msg"));
        assertEquals(PKG, announced.getStringExtra("pkg"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(PKG, PKG + ".Main"), started.getComponent());
        // PKG's launch activity is started in a new task with NEW_TASK | RESET_TASK_IF_NEEDED.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
    }

    @Test
    public void anInstalledAppWithoutAScreenStillReachesItsClient() {
        // A package registered with no activities has nothing to launch.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.demo.service";
        shadowOf(app.getPackageManager()).installPackage(service);
        SdkApiServices.installPackName = service.packageName;
        SdkApiServices.resultMap.put(service.packageName, installListener());
        broadcast(new Intent(InstallBroadCardReceiver.INSTALL_ACTION)
                .putExtra("code", 1).putExtra("msg", "ok").putExtra("pkg", service.packageName));
        assertEquals(Arrays.asList(service.packageName + " 1 success"), heard);
        // The client still hears success, but no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anyOtherCodeForTheAppBeingInstalledIsAFailure() {
        SdkApiServices.installPackName = PKG;
        SdkApiServices.resultMap.put(PKG, installListener());
        broadcast(new Intent(InstallBroadCardReceiver.INSTALL_ACTION)
                .putExtra("code", 0).putExtra("msg", "no space").putExtra("pkg", PKG));
        // Code 0 reaches the listener as -1 "fail", while the announcement keeps the raw 0; the
        // default -9 makes the test fail if the extra is missing.
        assertEquals(Arrays.asList(PKG + " -1 fail"), heard);
        assertEquals(app.getString(R.string.disp_apkinstalfailed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, announced().getIntExtra("code", -9));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resultOfAnotherPackageReachesItsClientWithoutAToast() {
        // installPackName names a different package, yet the listener under PKG is still found by
        // the reported pkg.
        SdkApiServices.installPackName = "com.demo.other";
        SdkApiServices.resultMap.put(PKG, installListener());
        broadcast(new Intent(InstallBroadCardReceiver.INSTALL_ACTION)
                .putExtra("code", 1).putExtra("msg", "ok").putExtra("pkg", PKG));
        assertEquals(Arrays.asList(PKG + " 1 success"), heard);
        // No toast is shown for a package other than the one being installed.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void inBackgroundModeTheResultGoesToThePackageNamedAtInstall() {
        // In background mode the reported pkg ("com.reported.name") is ignored, and the result is
        // keyed by installPackName.
        SystemApi.setApplicationType_Api(true);
        SdkApiServices.installPackName = PKG;
        SdkApiServices.resultMap.put(PKG, installListener());
        broadcast(new Intent(InstallBroadCardReceiver.INSTALL_ACTION)
                .putExtra("code", 1).putExtra("msg", "ok").putExtra("pkg", "com.reported.name"));
        assertEquals(Arrays.asList(PKG + " 1 success"), heard);
        assertEquals(Boolean.TRUE, SdkApiServices.resultFlagMap.get(PKG));
    }

    @Test
    public void uninstallResultPassesCodeAndMessageToItsClient() {
        // Uninstall listeners share resultMap with install listeners and are keyed by package the
        // same way.
        SdkApiServices.resultMap.put(PKG, new IApkUnInstallResultAIDL.Stub() {
            @Override
            public void onDeleteFinished(String packageName, int returnCode, String msg) {
                heard.add(packageName + " " + returnCode + " " + msg);
            }
        });
        broadcast(new Intent(InstallBroadCardReceiver.UNINSTALL_ACTION)
                .putExtra("code", 1).putExtra("msg", "deleted").putExtra("pkg", PKG));
        // Unlike install, code and message pass through unchanged: 1 and "deleted".
        assertEquals(Arrays.asList(PKG + " 1 deleted"), heard);
        assertEquals(Boolean.TRUE, SdkApiServices.resultFlagMap.get(PKG));
        assertFalse(SdkApiServices.resultMap.containsKey(PKG));
    }

    // --- the VOS update receiver ---

    @Test
    public void anyVosStatusButMinusOneEndsTheUpdateAndTellsTheWaitingClient() throws Exception {
        // The waiter is planted by reflection, as an update started by the system handler would
        // leave it.
        setVosWaiter(() -> heard.add("vos done"));
        SystemApi.setIsVosUpdating(true);
        broadcast(new Intent("android.intent.action.VOS_UPDATE_STATUS").putExtra("status", "done"));
        assertEquals(Arrays.asList("vos done"), heard);
        // Any status other than "-1" (here "done") calls the waiter and clears the updating flag.
        assertFalse(vosUpdating());
        broadcast(new Intent("android.intent.action.VOS_UPDATE_STATUS").putExtra("status", "80"));
        // A second status ("80") calls the waiter again, so the waiter is kept after the first
        // call.
        assertEquals(Arrays.asList("vos done", "vos done"), heard);
    }

    @Test
    public void vosStatusMinusOneChangesNothing() throws Exception {
        setVosWaiter(() -> heard.add("vos done"));
        SystemApi.setIsVosUpdating(true);
        // Status "-1" neither calls the waiter nor clears the updating flag.
        broadcast(new Intent("android.intent.action.VOS_UPDATE_STATUS").putExtra("status", "-1"));
        assertTrue(heard.isEmpty());
        assertTrue(vosUpdating());
    }

    @Test
    public void aVosUpdateThatDoesNotStartKeepsNoClientWaiting() throws Exception {
        // the device layer of the A90Z has no VOS download: updateVos_Api gives -1
        int started = engine.getSystemHandler().updateVos_Api("/sdcard/vos.bin", false, new IVosInstallResultAIDL.Stub() {
            @Override
            public void onInstallFinished() {
                heard.add("vos done");
            }
        });
        // -1 means the update did not start.
        assertEquals(-1, started);
        broadcast(new Intent("android.intent.action.VOS_UPDATE_STATUS").putExtra("status", "done"));
        // The client passed to updateVos_Api was not kept as the waiter, so the broadcast tells no
        // one.
        assertTrue(heard.isEmpty());
    }

    /**
     * Records "package code message" into heard for each install result.
     */
    private IApkInstallResultAIDL installListener() {
        return new IApkInstallResultAIDL.Stub() {
            @Override
            public void onInstallFinished(String packageName, int returnCode, String msg) {
                heard.add(packageName + " " + returnCode + " " + msg);
            }
        };
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Delivery is queued on the main looper, and idling runs the receivers before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first broadcast carrying the install-result action and fails the test if none
     * was sent.
     */
    private Intent announced() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.melmerio.system.apkinstall.result".equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no install result announced");
    }

    /** The VOS receiver tells the client kept by a started update (the service's field Ainstall). */
    private static void setVosWaiter(SdkApiServices.IVosInstallResult waiter) throws Exception {
        // Ainstall is static, so it is set with a null receiver object.
        Field f = SdkApiServices.class.getDeclaredField("Ainstall");
        f.setAccessible(true);
        f.set(null, waiter);
    }

    private static boolean vosUpdating() throws Exception {
        // isVosUpdating is a static field of SystemApiBY, read by class name through reflection.
        Field f = Class.forName("com.melmerio.trans.api.SystemApiBY").getDeclaredField("isVosUpdating");
        f.setAccessible(true);
        return f.getBoolean(null);
    }
}
