/*
 * Stand-in for the USB driver of the unserved printer SDK com.printsdk, no hardware: no USB
 * printer is attached, so nothing connects or opens, and write and read give -1.
 */
package com.printsdk.usbsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbDriver {

    public UsbDriver(UsbManager manager, Context context) {
    }

    public void setPermissionIntent(PendingIntent intent) {
    }

    public boolean isConnected() {
        return false;
    }

    public boolean usbAttached(UsbDevice device) {
        return false;
    }

    public boolean openUsbDevice() {
        return false;
    }

    public void closeUsbDevice(UsbDevice device) {
    }

    public int write(byte[] data, int len) {
        return -1;
    }

    /** Sends cmd and reads the answer into out. */
    public int read(byte[] out, byte[] cmd) {
        return -1;
    }
}
