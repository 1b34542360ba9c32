/*
 * Opens a Bluetooth RFCOMM socket to one fixed device address and moves raw bytes over it through
 * the IComm calls. commOpen cancels discovery, tries a service-record socket and then a channel-1
 * socket, and marks the link reconnectable once a connect succeeds. From then on, commWrite and
 * commRead rerun commOpen when the socket is missing or disconnected. Any I/O failure in them goes
 * through commClose, which nulls the socket and blocks for a second.
 */
package com.melmerio.appsdk.print.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BTComm implements IComm {

    /**
     * Standard Serial Port Profile service UUID; because it is public, static and non-final,
     * changing it affects every later commOpen.
     */
    public static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    BluetoothAdapter mBluetoothAdapter;
    Context mContext;
    String mMac;
    BluetoothSocket blueSocket = null;
    /**
     * Set only after a successful commOpen and never cleared in this class, so after the first
     * good connection a write or read on a dead socket triggers a full reopen.
     */
    boolean supportReconnect = false;

    public BTComm(Context context, String address){
        mContext = context;
        mMac = address;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean isConnect() {
        return blueSocket == null ? false : blueSocket.isConnected();
    }

    @Override
    public int commOpen(Bundle bundle) {

        // 取消搜索
        mBluetoothAdapter.cancelDiscovery();
        // Gives the cancel request time to settle, because a running discovery scan disrupts
        // RFCOMM connects.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // If a scan is still running, cancel is retried every 100 ms for up to 2 s, stopping at
        // the first call that reports success; the connect goes ahead either way.
        if(mBluetoothAdapter.isDiscovering()) {
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <= 2000){
                if(mBluetoothAdapter.cancelDiscovery()) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }


        // 得到蓝牙设备句柄
        BluetoothDevice device = null;
        try {
            device = mBluetoothAdapter.getRemoteDevice(mMac);

            UUID uuid = UUID.fromString(SPP_UUID);
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                blueSocket= device.createRfcommSocketToServiceRecord(uuid);
            }else {
                blueSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            }
            blueSocket.connect();
        } catch (Exception e) {
            Log.e("BTCOM", "catch Exception 1");
            e.printStackTrace();
            if(blueSocket != null){
                try {
                    blueSocket.close();
                } catch (IOException e2) {
                }
            }
            // Also reached when getRemoteDevice rejected the address and left device null; the
            // reflective lookup then throws and the method returns 1 through the inner catch.
            try {
                // fall back to the hidden createRfcommSocket(int) on channel 1
                Method m = device.getClass().getMethod("createRfcommSocket",  new Class[] { int.class });
                blueSocket=(BluetoothSocket)m.invoke(device, Integer.valueOf(1));
                blueSocket.connect();
            } catch (Exception e1) {
                Log.e("BTCOM", "catch Exception2");
                e1.printStackTrace();
                if(blueSocket != null){
                    try {
                        blueSocket.close();
                    } catch (IOException e2) {
                    }
                }
                blueSocket = null;
                return 1;
            }
        }

        // 0 when the socket ended up connected, 2 when connect returned without an exception yet
        // the socket reports disconnected.
        if(blueSocket != null && blueSocket.isConnected()){
            supportReconnect = true;
            return 0;
        }else{
            return 2;
        }
    }

    /**
     * Always returns 0. Each stream and the socket are closed separately, so one failing close
     * does not skip the others. supportReconnect stays set, so the next write or read reopens the
     * link.
     */
    @Override
    public int commClose() {
        if(blueSocket == null){
            return 0;
        }
        Log.e("BTCOM", "commClose blueSocket");
        try {
            blueSocket.getInputStream().close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            blueSocket.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            blueSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        blueSocket = null;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.e("BTCOM", "commClose over");
        return 0;
    }

    @Override
    public int commWrite(byte[] buffer, int length, int ms) {

        //向蓝牙设备写入数据
        if(blueSocket == null || !blueSocket.isConnected()){
            // With reconnect allowed, a null or disconnected socket triggers a full commOpen,
            // including its discovery-cancel delays. Otherwise only a null socket is rejected, and
            // a disconnected one falls through to the write.
            if(supportReconnect){
                commOpen(null);
                if(blueSocket == null || !blueSocket.isConnected()){
                    return -1;
                }
            }else if(blueSocket == null){
                return -1;
            }
        }
        try {

            OutputStream os;
            os = blueSocket.getOutputStream();
            os.write(buffer ,0, length);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            commClose();
            return 1;

        }
        return 0;
    }

    /**
     * Returns the count from a single read call, at most length bytes, or 0 when nothing arrived.
     * With ms above 0 it polls available() every 10 ms until data appears or ms has elapsed. With
     * ms of 0 or less it checks once and returns 0 when nothing is waiting. For example, ms = 50
     * with a silent device gives about five 10 ms sleeps before returning 0.
     */
    @Override
    public int commRead(byte[] buffer, int length, int ms) {

        if(blueSocket == null || !blueSocket.isConnected()){
            if(supportReconnect){
                commOpen(null);
                if(blueSocket == null || !blueSocket.isConnected()){
                    return -1;
                }
            }else if(blueSocket == null){
                return -1;
            }
        }

        long timeStart = System.currentTimeMillis();
        int readLen = 0;

        while(true){
            if(ms > 0 && System.currentTimeMillis() - timeStart > ms){
                return readLen;
            }
            try {
                //读
                InputStream is;
                is = blueSocket.getInputStream();
                int available = is.available();
                if(available > 0){
                    readLen = is.read(buffer, 0, length);
                    break;
                }else {
                    if(ms > 0) {
                        Thread.sleep(10);
                    }else{
                        break;
                    }
                }
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
                commClose();
                break;
            }

        }
        return readLen;
    }
}
