/*
 * Stand-in for the wireless print app of the ASD18 dock (package com.melmerio.wirelessprintservice),
 * another program of the terminal, bound by com.melmerio.trans.api.PrinterApiASD18V2 through the
 * action com.melmerio.BluetoothPrinterService. A plain stand-in: the dock's printer reports
 * connected (state 2) and takes every print request, startPrint answers 0 (printed); the dock's
 * serial ports take what is written (0) and, with nothing attached, send nothing back to the port
 * listener; its information texts are empty and its status bytes are left as given.
 */
package com.melmerio.wirelessprintservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.melmerio.wirelessprintservice.printer.Intschar;

import java.util.List;

public class WirelessPrintService extends Service {

    private final IWirelessPrintManager.Stub binder = new IWirelessPrintManager.Stub() {
        @Override public void setPortDataListener(IPortsDataListener listener) { }
        @Override public int getConnectedState() { return 2; }
        @Override public void getDeviceStatus(byte[] status) { }
        @Override public void feedLine(int line) { }
        @Override public void setGray(byte grayLevel) { }
        @Override public void addText(Bundle bundle, String text) { }
        @Override public void addBarCode(Bundle bundle, String str) { }
        @Override public void addQrCode(Bundle bundle, String str) { }
        @Override public void addImage(Bundle bundle, byte[] data) { }
        @Override public void addTexts(Bundle bundle, List<Intschar> chars) { }
        @Override public int startPrint() { return 0; }
        @Override public String getDeviceType() { return ""; }
        @Override public String getSn() { return ""; }
        @Override public String getHwVersion() { return ""; }
        @Override public String getFwVersion() { return ""; }
        @Override public String getBootloaderVersion() { return ""; }
        @Override public String getBtMac() { return ""; }
        @Override public int writeToSerialPort(int port, byte[] data, int off, int len) { return 0; }
        @Override public int setSerialPortBaudRate(int port, int baudRate) { return 0; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
