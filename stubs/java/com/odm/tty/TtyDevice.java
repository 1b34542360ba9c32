/*
 * Stand-in for the A90S terminal's serial-port driver (com.odm.tty.TtyDevice), no hardware. A port
 * with a path opens (descriptor 1); one without does not. Nothing is attached at the far end:
 * what is written goes to simSent(path), and reads give only what a test put there with
 * simFeed(path, data).
 */
package com.odm.tty;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class TtyDevice {

    private static final Map<String, ByteArrayOutputStream> SENT = new HashMap<>();
    private static final Map<String, ByteArrayOutputStream> FED = new HashMap<>();

    private final String path;
    private boolean opened;

    public TtyDevice(String path) {
        this.path = path;
    }

    /** Bytes the far end of path will send. */
    public static synchronized void simFeed(String path, byte[] data) {
        buffer(FED, path).write(data, 0, data.length);
    }

    /** Everything written to path so far. */
    public static synchronized byte[] simSent(String path) {
        return buffer(SENT, path).toByteArray();
    }

    private static ByteArrayOutputStream buffer(Map<String, ByteArrayOutputStream> m, String path) {
        ByteArrayOutputStream b = m.get(path);
        if (b == null) {
            b = new ByteArrayOutputStream();
            m.put(path, b);
        }
        return b;
    }

    public boolean isOpened() {
        return opened;
    }

    /** The descriptor, or -1 when the port cannot be opened. */
    public int ttyOpen() {
        opened = path != null;
        return opened ? 1 : -1;
    }

    public void ttyClose() {
        opened = false;
    }

    /** 0 = ok. */
    public int ttyInit(int baud, int dataBits, int stopBits, int parity) {
        return opened ? 0 : -1;
    }

    /** Number of bytes written, -1 when not open. */
    public int ttyWrite(byte[] data, int len) {
        if (!opened) {
            return -1;
        }
        synchronized (TtyDevice.class) {
            buffer(SENT, path).write(data, 0, len);
        }
        return len;
    }

    /** Number of bytes read into buf at off, 0 when nothing is waiting, -1 when not open. */
    public int ttyRead(byte[] buf, int off, int len) {
        if (!opened) {
            return -1;
        }
        synchronized (TtyDevice.class) {
            ByteArrayOutputStream b = buffer(FED, path);
            byte[] all = b.toByteArray();
            int n = Math.min(len, all.length);
            System.arraycopy(all, 0, buf, off, n);
            b.reset();
            b.write(all, n, all.length - n);
            return n;
        }
    }

    /** Greater than 0 when data is waiting. */
    public int ttySelect(int fd) {
        synchronized (TtyDevice.class) {
            return opened && buffer(FED, path).size() > 0 ? 1 : 0;
        }
    }

    public int getFd() {
        return opened ? 1 : -1;
    }
}
