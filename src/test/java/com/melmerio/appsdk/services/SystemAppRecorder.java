package com.melmerio.appsdk.services;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.com.lornelix.TerminalApps;
import cn.com.systemserverapp.ISystemAppAidlInterface;
import cn.com.systemserverapp.SystemAppService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The terminal's system server app as the jobs' tests meet it: a fresh stand-in behind a binder
 * that notes the name of each call it gets and answers the calls scripted in answers (a String,
 * Integer or Boolean result) itself. Reached across a binder proxy, as from another process.
 */
final class SystemAppRecorder extends Binder {

    final List<String> calls = new ArrayList<>();
    final Map<String, Object> answers = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final IBinder app;

    private SystemAppRecorder() throws IllegalAccessException {
        Intent intent = new Intent(TerminalApps.SYSTEM_APP);
        app = Robolectric.buildService(SystemAppService.class, intent).create().get().onBind(intent);
        for (Field f : ISystemAppAidlInterface.Stub.class.getDeclaredFields()) {
            if (f.getName().startsWith("TRANSACTION_")) {
                f.setAccessible(true);
                names.put(f.getInt(null), f.getName().substring("TRANSACTION_".length()));
            }
        }
    }

    /** Puts a recorder in place of the system app's stand-in; whoever binds the app from now on gets it. */
    static SystemAppRecorder register(Application application) throws IllegalAccessException {
        SystemAppRecorder recorder = new SystemAppRecorder();
        TerminalApps.register(application, TerminalApps.SYSTEM_APP, recorder);
        return recorder;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String name = names.get(code);
        calls.add(name);
        Object answer = answers.get(name);
        if (answer == null) {
            return app.transact(code, data, reply, flags);
        }
        reply.writeNoException();
        if (answer instanceof String) {
            reply.writeString((String) answer);
        } else if (answer instanceof Boolean) {
            reply.writeInt((Boolean) answer ? 1 : 0);
        } else {
            reply.writeInt((Integer) answer);
        }
        return true;
    }
}
