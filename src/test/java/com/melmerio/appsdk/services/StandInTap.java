package com.melmerio.appsdk.services;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import cn.com.lornelix.TerminalApps;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * One of the terminal's other apps as the project's code binds it: the app's stand-in, with every
 * call written down (method name and arguments) and the methods the test scripts answered by the
 * test instead.
 */
final class StandInTap {

    /** Each call as "name[arg, ...]", arrays written out. */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /** Answers by method name; the function gets the call's arguments. */
    final Map<String, Function<Object[], Object>> answers = new ConcurrentHashMap<>();

    /** Puts the tapped stand-in behind the Intent its client binds with. */
    static StandInTap over(Application app, Intent intent, Class<? extends Service> standIn, Class<?> type)
            throws Exception {
        StandInTap tap = new StandInTap();
        IBinder real = Robolectric.buildService(standIn, intent).create().get().onBind(intent);
        String descriptor = real.getInterfaceDescriptor();
        IInterface target = real.queryLocalInterface(descriptor);
        Binder binder = new Binder();
        Object face = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getName().equals("asBinder")) {
                return binder;
            }
            tap.calls.add(m.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
            Function<Object[], Object> answer = tap.answers.get(m.getName());
            try {
                return answer != null ? answer.apply(args) : m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        binder.attachInterface((IInterface) face, descriptor);
        TerminalApps.register(app, intent, binder);
        return tap;
    }

    /** The names of the methods called, in order. */
    List<String> names() {
        List<String> names = new CopyOnWriteArrayList<>();
        for (String c : calls) {
            names.add(c.substring(0, c.indexOf('[')));
        }
        return names;
    }

    /** The calls of the named method, in order. */
    List<String> calls(String name) {
        List<String> found = new CopyOnWriteArrayList<>();
        for (String c : calls) {
            if (c.startsWith(name + "[")) {
                found.add(c);
            }
        }
        return found;
    }

    /**
     * Waits (at most 3 s) until no thread runs a run() of the named class or its inner classes:
     * the threads some clients bind with, which retry until bound and would bind again after a
     * release.
     */
    static void awaitThreads(String className) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && running(className)) {
            Thread.sleep(20);
        }
    }

    private static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(className) && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}
