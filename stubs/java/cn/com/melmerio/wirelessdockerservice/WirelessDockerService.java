/*
 * Stand-in for the wireless docker app of the ASD10 dock (package
 * cn.com.melmerio.wirelessdockerservice), another program of the terminal, bound by
 * com.melmerio.trans.api.Rs232ApiASD10 and Rs232ASD18 through the action
 * cn.com.melmerio.WirelessDockerService. A plain stand-in: the dock reports connected (state 3);
 * its serial ports open, close, clear, take a baud rate and take what is written (all 0) and,
 * with nothing attached, have nothing to read (0 bytes waiting, 0 read); its texts are empty and
 * its Ethernet link is down.
 */
package cn.com.melmerio.wirelessdockerservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WirelessDockerService extends Service {

    private final IWirelessDockerManager.Stub binder = new IWirelessDockerManager.Stub() {
        @Override public int getConnectedState() { return 3; }
        @Override public String getConnectedDockerName() { return ""; }
        @Override public String getSn() { return ""; }
        @Override public String getHwVersion() { return ""; }
        @Override public String getFwVersion() { return ""; }
        @Override public String getBootloaderVersion() { return ""; }
        @Override public String getEthMac() { return ""; }
        @Override public String getBtMac() { return ""; }
        @Override public boolean isEthLinkup() { return false; }
        @Override public int openSerialPort(int port) { return 0; }
        @Override public int closeSerialPort(int port) { return 0; }
        @Override public int setSerialPortBaudRate(int port, int baudrate) { return 0; }
        @Override public int readFromSerialPort(int port, byte[] returnData, int datalen, int timeoutinms) { return 0; }
        @Override public int writeToSerialPort(int port, byte[] data, int range, int timeoutinms) { return 0; }
        @Override public int clearSerialPortCache(int port) { return 0; }
        @Override public int getSerialPortCacheNum(int port) { return 0; }
        @Override public int updateFw(String path) { return 0; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
