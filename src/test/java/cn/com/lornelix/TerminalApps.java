package cn.com.lornelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.com.melmerio.wirelessdockerservice.WirelessDockerService;
import cn.com.systemserverapp.SystemAppService;
import com.lornelix.esim.eSIMService;
import com.melmerio.backgroundlogcatserver.BackgroundLogService;
import com.melmerio.bluetoothprintservice.BluetoothPrintService;
import com.melmerio.smartpos.apn.ApnProvider;
import com.melmerio.smartpos.hsm.HsmProvider;
import com.melmerio.wirelessprintservice.WirelessPrintService;
import com.vt.uptservice.UptService;

import fiscal.vanstone.com.fiscalserver.FiscalService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * Registers the stand-ins of the terminal's other programs (stubs/java) with the Robolectric host
 * the way the project's code reaches them: each service by the Intent its client binds with
 * (action and package; the fiscal app by its component), the HSM key store by its authority. The
 * tests' setup and the start call registerAll once for each application Robolectric makes.
 *
 * Binding then behaves as on the terminal with the apps installed, with two settings:
 * onServiceConnected runs inside bindService, so the code that binds and then waits on the same
 * thread (UptApi.initUpt_Api's bind loop, PrinterApiASD18V2's rebinding thread, ApnApiBY's wait)
 * goes on at once; and unbindService does not call onServiceDisconnected, as on Android.
 * (PrinterApiASD18 and Rs232ApiASD10 set CONNECT_ING after bindService returns, over the
 * CONNECT_SUCCESS of a callback made inside it. They hold the binder, but PrinterApiASD18's
 * isConnect and SystemApi.isDockerConnected read that state: a job on the Bluetooth dock printer
 * turns setBindServiceCallsOnServiceConnectedDirectly off and idles the main looper after binding.)
 */
public final class TerminalApps {

    public static final Intent SYSTEM_APP = action("cn.com.systemserverapp.systemappservice", "cn.com.systemserverapp");
    public static final Intent UPT = action("com.vt.uptservice.UptService", "com.vt.uptservice");
    public static final Intent ESIM = action("com.lornelix.esim.eSIMService", "com.lornelix.esim");
    public static final Intent BACKGROUND_LOG = action("com.melmerio.backgroundlogcatserver.BackgroundLogService",
            "com.melmerio.backgroundlogcatserver");
    public static final Intent FISCAL = new Intent().setComponent(
            new ComponentName("fiscal.vanstone.com.fiscalserver", "fiscal.vanstone.com.fiscalserver.FiscalService"));
    public static final Intent WIRELESS_PRINT = action("com.melmerio.BluetoothPrinterService", "com.melmerio.wirelessprintservice");
    public static final Intent BLUETOOTH_PRINT = action("com.melmerio.BluetoothPrinterService", "com.melmerio.bluetoothprintservice");
    public static final Intent WIRELESS_DOCKER = action("cn.com.melmerio.WirelessDockerService", "cn.com.melmerio.wirelessdockerservice");
    public static final String HSM_AUTHORITY = "com.melmerio.smartpos.hsm";
    public static final String APN_AUTHORITIES = "com.melmerio.smartpos.apnlist;com.melmerio.smartpos.apnprefer";

    private TerminalApps() {
    }

    private static Intent action(String action, String pkg) {
        return new Intent(action).setPackage(pkg);
    }

    public static void registerAll(Application app) {
        ShadowApplication shadow = shadowOf(app);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        shadow.setUnbindServiceCallsOnServiceDisconnected(false);
        register(app, SYSTEM_APP, SystemAppService.class);
        register(app, UPT, UptService.class);
        register(app, ESIM, eSIMService.class);
        register(app, BACKGROUND_LOG, BackgroundLogService.class);
        register(app, FISCAL, FiscalService.class);
        register(app, WIRELESS_PRINT, WirelessPrintService.class);
        register(app, BLUETOOTH_PRINT, BluetoothPrintService.class);
        register(app, WIRELESS_DOCKER, WirelessDockerService.class);
        Robolectric.buildContentProvider(HsmProvider.class).create(HSM_AUTHORITY);
        Robolectric.buildContentProvider(ApnProvider.class).create(APN_AUTHORITIES);
    }

    private static void register(Application app, Intent intent, Class<? extends Service> service) {
        Intent copy = new Intent(intent);
        register(app, intent, Robolectric.buildService(service, copy).create().get().onBind(copy));
    }

    /**
     * Puts binder behind intent in place of the stand-in; a null binder is what a service gives
     * that connects without an interface.
     */
    public static void register(Application app, Intent intent, IBinder binder) {
        ComponentName name = intent.getComponent() != null ? intent.getComponent()
                : new ComponentName(intent.getPackage(), intent.getAction());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(intent), name, binder);
    }

    /** What Android does when the process of a bound service dies: each connection hears onServiceDisconnected. */
    public static void serviceDied(Application app) {
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceDisconnected(null);
        }
    }

    /** The binder of a service whose process has died: every call through it throws DeadObjectException. */
    public static IBinder deadBinder() {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        };
    }
}
