/*
 * Follows the UPT service's binder through UptServiceManager: bindService, then the connection
 * callbacks that set and clear the binder, then the listener the test registers. At each report,
 * that listener records whether a call through the manager works at that moment. The order in
 * heard therefore shows whether the binder is set before the listener hears of a connection and
 * cleared before it hears of a loss. The last test reaches the same service through UptApi, whose
 * binding depends on the ROM's display string.
 */
package cn.com.lornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Binder;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.melmerio.trans.api.UptApi;
import com.vt.uptservice.IUptManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UptServiceManager holds the UPT service's binder from onServiceConnected to
 * onServiceDisconnected (not past an explicit unbind) and tells its listener after; without a
 * binder every call throws "Service not connected!". UptApi binds only when the ROM or firmware
 * says UPT.
 */
@RunWith(RobolectricTestRunner.class)
public class UptServiceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance gives one manager shared by every test in the run, so tearDown must close UptApi
     * and drop the listener before the next test registers its own.
     */
    private final UptServiceManager upt = UptServiceManager.getInstance();
    /** What the listener heard, with whether a call worked at that moment. */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        TerminalApps.registerAll(app);
        upt.registerUptServiceConnection(new UptServiceManager.UptServiceConnection() {
            @Override
            public void onServiceConnected() {
                heard.add("connected, calls " + callWorks());
            }

            @Override
            public void onServiceDisConnected() {
                heard.add("disconnected, calls " + callWorks());
            }
        });
    }

    @After
    public void tearDown() {
        UptApi.closeUpt();
        upt.unregisterUptServiceConnection();
    }

    private String callWorks() {
        try {
            // getConnectedState serves only as a probe: the RuntimeException for a missing binder
            // and a RemoteException from a dead one both count as a failing call.
            upt.getConnectedState();
            return "work";
        } catch (RuntimeException | RemoteException e) {
            return "fail";
        }
    }

    @Test
    public void theBinderIsHeldBeforeTheListenerHearsAndCallsReachTheService() throws Exception {
        upt.bindService(app);
        assertEquals(Arrays.asList("connected, calls work"), heard);
        // The address written, 0x20, is read back from the service.
        assertEquals(0, upt.mdbSlaveSetAddress((byte) 0x20));
        assertEquals(0x20, upt.mdbSlaveGetAddress());
    }

    @Test
    public void aBindingWithoutInterfaceIsStillReportedButCallsThrow() throws Exception {
        // A null binder still makes onServiceConnected run, so the listener hears of a connection
        // even though no call can go through.
        TerminalApps.register(app, TerminalApps.UPT, null);
        upt.bindService(app);
        assertEquals(Arrays.asList("connected, calls fail"), heard);
        try {
            upt.getSn();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Service not connected!", e.getMessage());
        }
    }

    @Test
    public void theBinderIsDroppedBeforeTheListenerHearsOfALostService() {
        upt.bindService(app);
        TerminalApps.serviceDied(app);
        assertEquals(Arrays.asList("connected, calls work", "disconnected, calls fail"), heard);
    }

    @Test
    public void anExplicitUnbindDropsTheBinder() throws Exception {
        upt.bindService(app);
        // TerminalApps keeps unbindService from calling onServiceDisconnected, so here only
        // unBindService itself can drop the binder.
        upt.unBindService(app);
        assertEquals("fail", callWorks());
    }

    @Test
    public void aSensorListenerRegisteredBeforeTheConnectionHearsOnceConnected() throws Exception {
        upt.bindService(app);
        TerminalApps.serviceDied(app); // no binder when the polling thread starts
        Binder binder = new Binder();
        // asBinder gives the binder the proxy is attached to, receiveLightSensorValue answers 77,
        // and every other method answers 1.
        IUptManager sensors = (IUptManager) Proxy.newProxyInstance(IUptManager.class.getClassLoader(),
                new Class<?>[] {IUptManager.class}, (p, m, args) -> m.getName().equals("asBinder") ? binder
                        : m.getName().equals("receiveLightSensorValue") ? 77 : 1);
        // With the interface attached, the binder's queryLocalInterface returns the proxy, so code
        // that turns the binder into an IUptManager gets the proxy itself and no parcels are made.
        binder.attachInterface(sensors, IUptManager.class.getName());
        TerminalApps.register(app, TerminalApps.UPT, binder);
        List<Integer> light = new CopyOnWriteArrayList<>();
        upt.registerUptSensorOnChangListener(new UptServiceManager.OnUptSensorOnChangListener() {
            @Override
            public void onProximitySensorOperateChanged(int operate, int value) {
            }

            @Override
            public void onLightSensorChanged(int value) {
                light.add(value);
            }
        });
        // Leaves the polling thread, which started with no binder, running for a while before the
        // service comes back.
        Thread.sleep(300);
        upt.bindService(app);
        // The light value comes from another thread, so the test waits up to 3 s for it, checking
        // every 20 ms.
        long end = System.currentTimeMillis() + 3000;
        while (light.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        upt.unregisterUptSensorOnChangListener();
        // The listener is removed before the check, and exactly one reading, 77, must have arrived
        // by then.
        assertEquals(Arrays.asList(77), light);
    }

    @Test(expected = DeadObjectException.class)
    public void aDeadServiceSurfacesAsRemoteException() throws Exception {
        TerminalApps.register(app, TerminalApps.UPT, TerminalApps.deadBinder());
        upt.bindService(app);
        // The binder's DeadObjectException reaches the caller as a RemoteException; it is not
        // turned into the not-connected error.
        upt.getSn();
    }

    @Test
    public void uptApiBindsOnlyWhenTheRomSaysUpt() {
        // The ROM version comes from DevInfo, which the start makes with its context.
        PosManager.create().devInfo(app);
        UptApi.setContext(app);
        // With the default display string the ROM does not say UPT, so no binding is made and the
        // call gives -2.
        UptApi.initUpt_Api();
        assertEquals(-2, UptApi.mdbSlaveSetAddress_Api((byte) 0x21));

        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A90Z-upt-1.0");
        UptApi.initUpt_Api();
        assertEquals(0, UptApi.mdbSlaveSetAddress_Api((byte) 0x21));
        assertEquals(0x21, UptApi.mdbSlaveGetAddress_Api());
    }
}
