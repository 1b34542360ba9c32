/*
 * Robolectric tests of BackgroundLog's binding. Before each test, TerminalApps registers the fake
 * services on the application. bindBackgroundLogService reports each connection outcome into
 * connected, and startLogcat and stopLogcat call through the bound interface. The tests cover what
 * reaches the listener, how many connections stay bound, and which exceptions escape.
 */
package cn.com.lornelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.DeadObjectException;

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
 * BackgroundLog reports true once the logcat service's interface is there and then drives it; a
 * lost service is only logged, so the binder is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackgroundLog log = PosManager.create().backgroundLog();
    private final List<Boolean> connected = new ArrayList<>();

    @Before
    public void setUp() {
        TerminalApps.registerAll(app);
    }

    @Test
    public void captureRunsThroughTheServiceAndALostServiceIsOnlyLogged() throws Exception {
        // Expects exactly [true]: the serviceDied call between start and stop must not make
        // stopLogcat throw or report a second outcome.
        log.bindBackgroundLogService(app, connected::add);
        log.startLogcat();
        TerminalApps.serviceDied(app);
        log.stopLogcat();
        log.unBindSystemAppService();
        assertEquals(Arrays.asList(true), connected);
    }

    @Test
    public void aSecondBindReplacesTheFirstAndUnbindsOnce() {
        log.bindBackgroundLogService(app, connected::add);
        // The second bind replaces the first, so one connection stays bound, and a repeated unbind
        // neither fails nor goes below zero.
        log.bindBackgroundLogService(app, connected::add);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        log.unBindSystemAppService();
        log.unBindSystemAppService();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test(expected = NullPointerException.class)
    public void aBindingWithoutInterfaceReportsFalseAndCaptureThrows() throws Exception {
        // A null binder makes the bind report false; startLogcat then throws the
        // NullPointerException the test expects.
        TerminalApps.register(app, TerminalApps.BACKGROUND_LOG, null);
        log.bindBackgroundLogService(app, connected::add);
        assertEquals(Arrays.asList(false), connected);
        log.startLogcat();
    }

    @Test
    public void anAbsentServiceNeverCallsBack() {
        // Makes the service action unbindable, so the bind fails and the listener is never called.
        shadowOf(app).declareActionUnbindable("com.melmerio.backgroundlogcatserver.BackgroundLogService");
        log.bindBackgroundLogService(app, connected::add);
        assertEquals(Collections.emptyList(), connected);
    }

    @Test(expected = DeadObjectException.class)
    public void aDeadServiceSurfacesAsRemoteException() throws Exception {
        // With a dead binder the bind still succeeds, and startLogcat's remote call raises
        // DeadObjectException.
        TerminalApps.register(app, TerminalApps.BACKGROUND_LOG, TerminalApps.deadBinder());
        log.bindBackgroundLogService(app, connected::add);
        log.startLogcat();
    }
}
