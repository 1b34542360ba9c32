package com.melmerio.wirelessprintservice;

import android.os.Bundle;
import com.melmerio.wirelessprintservice.IPortsDataListener;
import com.melmerio.wirelessprintservice.printer.Intschar;

/**
 * Service of the wireless print app (action com.melmerio.BluetoothPrinterService), bound by
 * com.melmerio.trans.api.PrinterApiASD18V2. Methods in the order PrinterApiASD18V2 first calls
 * them.
 */
interface IWirelessPrintManager {
    void setPortDataListener(IPortsDataListener listener);
    int getConnectedState();
    void getDeviceStatus(out byte[] status);
    void feedLine(int line);
    void setGray(byte grayLevel);
    void addText(in Bundle bundle, String text);
    void addBarCode(in Bundle bundle, String str);
    void addQrCode(in Bundle bundle, String str);
    void addImage(in Bundle bundle, in byte[] data);
    int startPrint();
    void addTexts(in Bundle bundle, in List<Intschar> chars);
    String getDeviceType();
    String getSn();
    String getHwVersion();
    String getFwVersion();
    String getBootloaderVersion();
    String getBtMac();
    int writeToSerialPort(int port, in byte[] data, int off, int len);
    int setSerialPortBaudRate(int port, int baudRate);
}
