/*
 * Stand-in for the USB link of the unserved printer SDK com.szsicod.print, no hardware: no USB
 * printer is attached, so the device never opens, reads and writes give -1.
 */
package com.szsicod.print.io;

import android.content.Context;

public class USBAPI implements InterfaceAPI {

    public USBAPI(Context context) {
    }

    @Override
    public int openDevice() {
        return -1;
    }

    @Override
    public int writeBuffer(byte[] buf, int offset, int len, int timeout) {
        return -1;
    }

    @Override
    public int readBuffer(byte[] buf, int offset, int len, int timeout) {
        return -1;
    }

    @Override
    public void clear() {
    }

    @Override
    public int closeDevice() {
        return 0;
    }

    @Override
    public Boolean isOpen() {
        return Boolean.FALSE;
    }
}
