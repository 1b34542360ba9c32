/*
 * Drives SystemApp through each state of its binding to the system app's service, with
 * TerminalApps putting the service in place: bound and answering, not yet bound, bound without an
 * interface, never bound, and lost after binding. bind() is the tests' one way to connect.
 * TerminalApps runs onServiceConnected inside bindService, so the callback's reports are already
 * in connected, in the order they came, when bind() returns.
 */
package cn.com.lornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.com.lornelix.config.MyIpConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SystemApp reaches the system app only once the binding has reported true; before that its int
 * calls give -100 and its object calls null, a failing remote call gives -200 (-101 for the radio
 * readings), and the callback hears false for a binding without an interface or a lost service.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so each test gets its own field values and an
     * empty connected list.
     */
    private final SystemApp systemApp = PosManager.create().systemApp();
    private final List<Boolean> connected = new ArrayList<>();

    @Before
    public void setUp() {
        // Robolectric makes a new application for each test, so the services must be registered
        // again each time.
        TerminalApps.registerAll(app);
    }

    private void bind() {
        systemApp.bindSystemAppService(app, connected::add);
    }

    @Test
    public void boundCallsReachTheSystemAppAndBringItsAnswers() throws Exception {
        bind();
        assertEquals(Arrays.asList(true), connected);
        assertEquals(1, systemApp.reboot());
        // The password and the static address are written through the service and then read back,
        // so the service keeps what it is given.
        assertEquals(1, systemApp.setSettingsPassword("2468"));
        assertEquals("2468", systemApp.getSettingsPassword());
        assertEquals(1, systemApp.saveStaticConfig("192.168.1.20", "255.255.255.0", "192.168.1.1", "192.168.1.1"));
        MyIpConfiguration ip = systemApp.getIpConfiguration();
        assertEquals(MyIpConfiguration.IpAssignment.STATIC, ip.getIpAssignment());
        assertEquals("192.168.1.20", ip.getIpAddress());
    }

    @Test
    public void beforeTheConnectionIntCallsGiveMinus100AndObjectCallsNull() {
        assertEquals(-100, systemApp.reboot());
        assertEquals(-100, systemApp.trackStart());
        assertEquals(-100, systemApp.disableHome(true));
        assertNull(systemApp.getIpConfiguration());
        assertNull(systemApp.getUsageStats("20240101"));
    }

    @Test
    public void emptyPathsAreRefusedBeforeTheConnectionIsChecked() {
        // These run with nothing bound and still give their own codes, not -100. An empty or null
        // path is refused before the connection counts: -400 for install and uninstall, -1 for the
        // Android update.
        assertEquals(-400, systemApp.installApp("", null, "cn.com.demo"));
        assertEquals(-400, systemApp.unInstallApp(null, null));
        assertEquals(-1, systemApp.updateAndroid(""));
    }

    @Test(expected = NullPointerException.class)
    public void passThroughCallsBeforeTheConnectionThrowNullPointerException() throws Exception {
        // Unlike the int and object calls above, getImei gives no code when nothing is connected:
        // it throws NullPointerException.
        systemApp.getImei();
    }

    @Test
    public void posManagerRebindingKeepsOneConnectionAndUnbindingReleasesIt() {
        PosManager pos = PosManager.create();
        pos.bindSystemAppService(app);
        pos.bindSystemAppService(app);
        // Binding a second time still leaves one connection, and a second unbind after the first
        // leaves none without failing.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        pos.unBindSystemAppService(app);
        pos.unBindSystemAppService(app);
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aBindingWithoutInterfaceReportsFalse() {
        TerminalApps.register(app, TerminalApps.SYSTEM_APP, null);
        bind();
        assertEquals(Arrays.asList(false), connected);
        assertEquals(-100, systemApp.reboot());
    }

    @Test
    public void anAbsentSystemAppNeverCallsBack() {
        // declareActionUnbindable makes bindService fail for that action, so no callback comes at
        // all and the list stays empty.
        shadowOf(app).declareActionUnbindable("cn.com.systemserverapp.systemappservice");
        bind();
        assertEquals(Collections.emptyList(), connected);
        assertEquals(-100, systemApp.reboot());
    }

    @Test
    public void aLostServiceReportsFalseAndItsCallsFail() {
        TerminalApps.register(app, TerminalApps.SYSTEM_APP, TerminalApps.deadBinder());
        bind();
        // serviceDied calls onServiceDisconnected on the bound connection, which adds false after
        // the true from binding; the binder still held after that throws DeadObjectException on
        // each call.
        TerminalApps.serviceDied(app);
        assertEquals(Arrays.asList(true, false), connected);
        assertEquals(-200, systemApp.reboot());
        assertEquals(-200, systemApp.saveStaticConfig("192.168.1.20", "255.255.255.0", "192.168.1.1", "192.168.1.1"));
        assertNull(systemApp.getIpConfiguration());
        assertEquals(-200, systemApp.getDbm());
        assertEquals(-101, systemApp.getSignalLevel());
    }
}
