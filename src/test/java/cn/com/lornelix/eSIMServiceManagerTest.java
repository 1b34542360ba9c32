package cn.com.lornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lornelix.esim.eSIMService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * eSIMServiceManager fetches the EID when the eSIM service connects and keeps the last one it got:
 * a binding without interface, a failing fetch and a lost service leave it as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class eSIMServiceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final eSIMServiceManager esim = eSIMServiceManager.getInstance();

    @Before
    public void setUp() {
        TerminalApps.registerAll(app);
        esim.EID = null;
    }

    @Test
    public void theEidIsFetchedOnConnectionAndKeptAfterTheServiceIsLost() {
        esim.bindService(app);
        assertEquals(eSIMService.EID, esim.getEid());
        TerminalApps.serviceDied(app);
        esim.loadDataFromService();
        assertEquals(eSIMService.EID, esim.getEid());
    }

    @Test
    public void aBindingWithoutInterfaceLeavesTheEid() {
        TerminalApps.register(app, TerminalApps.ESIM, null);
        esim.bindService(app);
        assertNull(esim.getEid());
    }

    @Test
    public void aFailingFetchLeavesTheEid() {
        TerminalApps.register(app, TerminalApps.ESIM, TerminalApps.deadBinder());
        esim.bindService(app);
        assertNull(esim.getEid());
    }
}
