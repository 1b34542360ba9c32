package com.melmerio.appsdk.services;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IInterface;

import cn.com.lornelix.TerminalApps;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.trans.api.constants.PosType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs SdkApiServices under Robolectric the way client apps meet it, on the terminal
 * model named by the system property pos.model (default A90Z), with the stand-ins of the terminal's
 * other apps registered, and prints each handler the engine hands out. Not a test (its name does
 * not end in Test): run it with `mvn -q test -Dtest=ServiceHost [-Dpos.model=A90S]`.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHost {

    /** The terminal the host plays; every facade picks its device layer by it. */
    static final String MODEL = System.getProperty("pos.model", "A90Z");

    /** The Intent a client app binds the service with. */
    static final Intent BIND = new Intent().setComponent(
            new ComponentName("com.melmerio.appsdk.api", SdkApiServices.class.getName()));

    /**
     * Sets the terminal's identity before any facade loads (PosType reads Build.MODEL once), makes
     * the terminal's storage folders where the machine allows it, registers the stand-ins and
     * creates the service.
     */
    public static ServiceController<SdkApiServices> start() {
        ShadowBuild.setModel(MODEL);
        for (String dir : new String[] {"/sdcard", "/mnt/sdcard"}) {
            new File(dir).mkdirs();
        }
        Application app = RuntimeEnvironment.getApplication();
        TerminalApps.registerAll(app);
        return Robolectric.buildService(SdkApiServices.class).create();
    }

    /** Binds the service as a client app does and gives the engine behind the binder. */
    static SdkApiEngine bind(SdkApiServices service) {
        return SdkApiEngine.Stub.asInterface(service.onBind(new Intent(BIND)));
    }

    /** Each getter of the engine, in the AIDL's order (its transaction codes), with what it hands out. */
    static Map<String, IInterface> handlers(SdkApiEngine engine) throws Exception {
        List<Method> getters = new ArrayList<>();
        for (Method m : SdkApiEngine.class.getDeclaredMethods()) {
            getters.add(m);
        }
        getters.sort(Comparator.comparingInt(ServiceHost::transaction));
        Map<String, IInterface> handlers = new LinkedHashMap<>();
        for (Method m : getters) {
            handlers.put(m.getName(), (IInterface) m.invoke(engine));
        }
        return handlers;
    }

    private static int transaction(Method getter) {
        try {
            Field code = SdkApiEngine.Stub.class.getDeclaredField("TRANSACTION_" + getter.getName());
            code.setAccessible(true);
            return code.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void run() throws Exception {
        SdkApiEngine engine = bind(start().get());
        System.out.println("SdkApiServices on " + Build.MODEL + " (facades of " + PosType.model + "), bound with " + BIND);
        for (Map.Entry<String, IInterface> h : handlers(engine).entrySet()) {
            IInterface handler = h.getValue();
            System.out.println(h.getKey() + " -> "
                    + (handler == null ? "null" : handler.asBinder().getInterfaceDescriptor()));
        }
    }
}
