/*
 * Stand-in for the Bluetooth print app of the ASD18 dock (package
 * com.melmerio.bluetoothprintservice), another program of the terminal, bound by
 * com.melmerio.trans.api.PrinterApiASD18 through the action com.melmerio.BluetoothPrinterService.
 * A plain stand-in: the dock's printer reports connected (state 2) and takes every print request,
 * startPrint and updateFw answer 0; its information texts are empty and its status bytes are left
 * as given.
 */
package com.melmerio.bluetoothprintservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.melmerio.bluetoothprintservice.printer.Intchar;

import java.util.List;

public class BluetoothPrintService extends Service {

    private final IBluetoothPrintManager.Stub binder = new IBluetoothPrintManager.Stub() {
        @Override public int getConnectedState() { return 2; }
        @Override public void getDeviceStatus(byte[] status) { }
        @Override public void feedLine(int line) { }
        @Override public void setGray(byte grayLevel) { }
        @Override public void addText(Bundle bundle, String text) { }
        @Override public void addBarCode(Bundle bundle, String str) { }
        @Override public void addQrCode(Bundle bundle, String str) { }
        @Override public void addImage(Bundle bundle, byte[] data) { }
        @Override public void addTexts(Bundle bundle, List<Intchar> chars) { }
        @Override public int startPrint() { return 0; }
        @Override public String getDeviceType() { return ""; }
        @Override public String getSn() { return ""; }
        @Override public String getHwVersion() { return ""; }
        @Override public String getFwVersion() { return ""; }
        @Override public String getBootloaderVersion() { return ""; }
        @Override public String getBtMac() { return ""; }
        @Override public int updateFw(String path) { return 0; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
