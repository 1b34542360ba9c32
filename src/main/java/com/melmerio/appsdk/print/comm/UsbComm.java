/*
 * Drives one USB device through interface 0 and its interrupt endpoints, choosing the device by
 * the vendor and product pairs given to the constructor. A receiver registered at construction
 * completes the permission flow: open requests permission and returns, and the grant broadcast
 * calls open again. Device attach also calls open, and detach of the opened device calls close.
 * sendData splits writes into packet-sized transfers, while recvData reads one packet at a time
 * and keeps any surplus in preRecvData for later calls. The Port*_Api wrappers ignore their port
 * argument, and release unregisters the receiver.
 */
package com.melmerio.appsdk.print.comm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Pair;

import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Locale;

public class UsbComm {

    /**
     * Told onConnect after a successful open and onDisconnect on every close, including the close
     * that follows a failed open.
     */
    IUsbOper mUsbOper;
    UsbDeviceConnection mUsbDeviceConnection;
    UsbInterface mInterface;
    private int mPortNum = 0;
    private static final String TAG = "UsbComm";
    /**
     * Unknown means no request is outstanding. open takes its first request path only from
     * Unknown, the receiver records Granted or Denied, and close resets it to Unknown.
     */
    private enum UsbPermission {
        Unknown, Requested, Granted, Denied
    }
    private BroadcastReceiver broadcastReceiver;
    /**
     * Becomes true only once both endpoints are found; sendData, recvData, setBaud and
     * PortSetBaud_Api check it.
     */
    private boolean connected = false;
    /**
     * mVid holds the value of getDeviceId, not the vendor ID, and mPid holds the product ID.
     * checkIsOpenedDevice compares the same two getters, so the pair identifies the opened device
     * on detach.
     */
    private int mVid;
    private int mPid;
    UsbEndpoint epOut;
    UsbEndpoint epIn;
    byte[] mRecvBuf;
    /**
     * Bytes of the last packet that did not fit the caller's buffer. recvData serves these before
     * any new transfer, and close drops them.
     */
    byte[] preRecvData = null;
    private UsbPermission usbPermission = UsbPermission.Unknown;
    private Context mContext;
    ArrayList<Pair<Integer, Integer>> mSupport;

    /**
     * The receiver is registered here, so each instance needs release to unregister it; a null
     * context throws before registration.
     */
    public UsbComm(Context context, ArrayList<Pair<Integer, Integer>> supports){
        this.mContext = context;
        this.mSupport = supports;
        if(mContext == null){
            throw new RuntimeException("content is null");
        }
        initBoradcast();
        bindBroadcast();
    }

    public void setUsbOper(IUsbOper oper){
        mUsbOper = oper;
    }

    void initBoradcast(){
        if(broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    LOG(LOGTYPE.INFO, "TerminalFragment 接收到广播 ====> " + intent.getAction());
                    // A granted permission result triggers a reopen. open ignores the port number when
                    // choosing a device.
                    if (intent.getAction().equals("com.hoho.android.usbserial.GRANT_USB")) {
                        // The state comes from the grant extra, and open is retried only when it
                        // is granted. After a denial the device stays closed until the next attach
                        // or open call.
                        usbPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                                ? UsbPermission.Granted : UsbPermission.Denied;
                        if (usbPermission == UsbPermission.Granted) {
                            open(mPortNum);
                        }
                    }else if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
                        // The attach intent's grant extra is read, giving Denied when it is
                        // missing, and open runs either way. In the Denied state a failed
                        // openDevice goes down the second request path.
                        usbPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                                ? UsbPermission.Granted : UsbPermission.Denied;
                        open(mPortNum);
                    }else if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){

                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        if (checkIsOpenedDevice(device)) {
                            close();
                        }

                    }
                }
            };
        }
    }

    /**
     * The grant action must match the one in the PendingIntent built in open, or the permission
     * result never reaches the receiver.
     */
    void bindBroadcast(){

        if(mContext != null && broadcastReceiver != null) {

            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("com.hoho.android.usbserial.GRANT_USB");
            mContext.registerReceiver(broadcastReceiver, filter);
        }

    }

    public boolean isConnect(){
        return connected;
    }

    /**
     * Returns at once if already connected. The scan continues over every device after a match. A
     * later device replaces the chosen one only if it matches the first support pair, because the
     * inner loop breaks as soon as a device is held.
     */
    public void open(int num){

        if(connected){
            LOG(LOGTYPE.WARM, "is opened, continue");
            return;
        }
        mPortNum = num;
        UsbManager manager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);

        UsbDevice device = null;
        LOG(LOGTYPE.INFO, "" + manager.getDeviceList().values().size());
        for(UsbDevice _device : manager.getDeviceList().values()){

            LOG(LOGTYPE.INFO, "find usb "+String.format(Locale.US, "Vendor %04X, Product %04X  path:%s",
                    _device.getVendorId(), _device.getProductId(), _device.getDeviceName()));

            Log.d(TAG, "Interface "+_device.getInterface(0));

            for(Pair<Integer, Integer> support : mSupport){
                if(_device.getVendorId() == support.first
                        && _device.getProductId() == support.second){
                    device = _device;
                }
                if(device != null){
                    LOG(LOGTYPE.INFO, "find the right usb devices");
                    break;
                }
            }
        }
        if(device == null){
            LOG(LOGTYPE.ERROR, "can't find the right devices");
            return;
        }

        // Only interface 0 is used; with no interfaces, mInterface keeps whatever an earlier open
        // stored.
        if(device.getInterfaceCount() > 0) {
            UsbInterface usbInterface = device.getInterface(0);
            Log.d(TAG, "0 "+ usbInterface);
            mInterface = usbInterface;
        }

        if(mInterface == null){

            LOG(LOGTYPE.ERROR, "can't find the right interface");
            return;
        }

        UsbDeviceConnection connection = manager.openDevice(device);
        // On the first failure, while permission is Unknown and not held, it requests permission
        // and returns; the grant broadcast then reruns open to finish the connection.
        if (connection == null && usbPermission == UsbPermission.Unknown && !manager.hasPermission(device)) {
            usbPermission = UsbPermission.Requested;
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.hoho.android.usbserial.GRANT_USB"), 0);
            manager.requestPermission(device, usbPermissionIntent);
            return;
        }

        // Any other failed open requests permission again and logs whether missing permission or
        // openDevice itself was the cause.
        if (connection == null) {
            usbPermission = UsbPermission.Requested;
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.hoho.android.usbserial.GRANT_USB"), 0);
            manager.requestPermission(device, usbPermissionIntent);
            if (!manager.hasPermission(device))
                LOG(LOGTYPE.ERROR,"connection failed: permission denied");
            else
                LOG(LOGTYPE.ERROR,"connection failed: open failed");
            return;
        }

        try {

            mUsbDeviceConnection = connection;

            mUsbDeviceConnection.claimInterface(mInterface, true);

            LOG(LOGTYPE.INFO, "endpoint count " + mInterface.getEndpointCount());
            // Only interrupt endpoints count; if several share a direction the last one wins, and
            // mRecvBuf is sized from the chosen IN endpoint.
            for (int i = 0; i < mInterface.getEndpointCount(); ++i) {

                UsbEndpoint point = mInterface.getEndpoint(i);

                if (point.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {

                    if (point.getDirection() == UsbConstants.USB_DIR_OUT) {
                        LOG(LOGTYPE.INFO, "find epOut, maxSize = " + point.getMaxPacketSize());
                        epOut = point;
                    } else {
                        LOG(LOGTYPE.INFO, "find epIn, maxSize = " + point.getMaxPacketSize());
                        epIn = point;
                        mRecvBuf = new byte[point.getMaxPacketSize()];
                    }
                }

            }

            if (epIn == null || epOut == null) {
                LOG(LOGTYPE.INFO, "open failed, ep is null");
                close();
                return;
            }

            LOG(LOGTYPE.INFO, "open success");
            connected = true;

            mVid = device.getDeviceId();
            mPid = device.getProductId();

            if(mUsbOper != null){
                mUsbOper.onConnect();
            }

        }catch (Exception e){
            LOG(LOGTYPE.ERROR, "open failed: "+e.getMessage());
            close();
        }

    }

    /**
     * Runs fully even when nothing is open. It clears the connection, endpoints and cached bytes,
     * resets permission to Unknown and always notifies onDisconnect; mInterface is kept.
     */
    public void close(){
        connected = false;

        try {
            if (mUsbDeviceConnection != null) {
                mUsbDeviceConnection.close();
                mUsbDeviceConnection = null;
            }
            epIn = null;
            epOut = null;
            preRecvData = null;
        }catch (Exception e){

        }
        LOG(LOGTYPE.INFO,"closed");
        usbPermission = UsbPermission.Unknown;

        if(mUsbOper != null){
            mUsbOper.onDisconnect();
        }
    }

    boolean checkIsOpenedDevice(UsbDevice device){
        return connected && device != null &&
                mPid == device.getProductId() && mVid == device.getDeviceId();
    }

    public void setBaud(int baud, int dataBits, int stopBits, int parity) {
        if(!connected){
            LOG(LOGTYPE.ERROR, "is not opened , can't set baud");
        }
    }

    /**
     * Returns 0 on success, -1 when not connected, -2 for a null buffer or a length outside
     * 1..data.length, -3 when a transfer returns 0 or less, and -4 on an exception.
     */
    public int sendData(byte[] data, int length){
        if(!connected){
            LOG(LOGTYPE.ERROR, "is not opened , send failed");
            return -1;
        }

        if(length <= 0 || data == null || data.length < length){
            LOG(LOGTYPE.ERROR, "send param is error");
            return -2;
        }

        try {

            int maxSize = epOut.getMaxPacketSize();
            int ret = 0;
            int writed = 0;
            int needSend = 0;
            while (writed < length) {

                // Each chunk is one packet, and the last may be shorter. With a 64-byte packet and
                // length 150, the transfers are 64, 64 and 22 bytes, each with a 2000 ms timeout.
                // writed advances by the count actually sent.
                if(writed + maxSize > length){
                    needSend = length - writed;
                }else{
                    needSend = maxSize;
                }
                ret = mUsbDeviceConnection.bulkTransfer(epOut, data, writed, needSend, 2000);

                if(ret <= 0){
                    break;
                }

                writed += ret;

            }

            LOG(LOGTYPE.INFO, "send length="+writed+"  ret="+ret);
            if(ret <= 0) {
                return -3;
            }

            return 0;
        }catch (Exception e){

            LOG(LOGTYPE.ERROR, "send error ==> "+e.getMessage());
            return -4;
        }

    }

    /**
     * Returns the number of bytes copied into recv, or the 0 or negative bulkTransfer result when
     * nothing arrived within 100 ms. It returns -1 when not connected, -2 for bad arguments and -3
     * on an exception.
     */
    public int recvData(byte[] recv, int length){
        if(!connected){
            LOG(LOGTYPE.ERROR, "is not opened , recv failed");
            return -1;
        }

        if(length <= 0 || recv == null || recv.length < length){
            LOG(LOGTYPE.ERROR, "recv param is error");
            return -2;
        }

        try {

            // Cached bytes are returned on their own, even when fewer than length, and that call
            // makes no USB transfer.
            if(preRecvData != null){

                LOG(LOGTYPE.INFO, "hid 缓存数据 len="+preRecvData.length+"  needLen="+length);

                int len = preRecvData.length;
                byte[] subBytes = null;
                // When the cache is longer than length, length bytes are copied and
                // subBytes(preRecvData, length) becomes the new cache. Otherwise the whole cache
                // is copied and cleared.
                if(len > length){
                    subBytes = ByteUtils.subBytes(preRecvData, length);
                    len = length;
                }
                ByteUtils.memcpy(recv, preRecvData, len);
                preRecvData = subBytes;
                return len;
            }

            int ret = mUsbDeviceConnection.bulkTransfer(epIn, mRecvBuf, mRecvBuf.length, 100);
            if (ret > 0) {
                LOG(LOGTYPE.INFO, "hid 接收数据 len=" + ret + "  needLen=" + length);
                int len = length;
                byte[] subBytes = null;
                // With a 64-byte packet and length 20, 20 bytes are copied and subBytes(mRecvBuf,
                // 20, 44) is cached for the following calls.
                if(ret > length){
                    subBytes = ByteUtils.subBytes(mRecvBuf, len, ret - len);
                }else{
                    len = ret;
                }
                ByteUtils.memcpy(recv, mRecvBuf, len);
                preRecvData = subBytes;
                ret = len;
            }

            return ret;
        }catch (Exception e){
            LOG(LOGTYPE.ERROR, "connection lost: "+e.getMessage());
            return -3;
        }
    }

    public void release(){
        close();
        mContext.unregisterReceiver(broadcastReceiver);
    }

    private enum LOGTYPE{
        INFO,
        WARM,
        ERROR,
    }

    public static boolean gIsLog = true;
    private static void LOG(LOGTYPE type, String msg){

        if(!gIsLog){
            return;
        }

        if(type == LOGTYPE.INFO){
            Log.i(TAG, msg);
        }else if(type == LOGTYPE.WARM){
            Log.w(TAG, msg);
        }else{
            Log.e(TAG, msg);
        }
    }

    /**
     * Callbacks run on whichever thread calls open or close, including the broadcast receiver when
     * attach, detach or grant events arrive.
     */
    public interface IUsbOper{
        void onConnect();
        void onDisconnect();
    }

    //*************client相关******************
    public int PortOpen_Api(int port)
    {
        // Always calls open(0). It returns 0 only if open connected synchronously, so a pending
        // permission request gives -1 even though the grant broadcast may connect later.
        open(0);
        if (connected)
        {
            return 0;
        }
        return (-1);
    }

    public int PortClose_Api(int port)
    {
        close();
        return (0);
    }

    /**
     * Calls recvData repeatedly until it returns a positive count, or returns 0 once fmsTimeOut
     * expires on the SystemApi timer. Errors such as -1 when not connected keep the loop running
     * until the timeout. A null buffer or a len of 0 or less returns 0 at once.
     */
    public int PortRecv_Api(int port, byte[] obuf, int len, int fmsTimeOut)
    {
        int int_time;
        int recv_bytes;
        int wLen;

        if (obuf == null)
        {
            return (0);
        }

        if (len <= 0)
        {
            return (0);
        }

        wLen = len;
        if (wLen >= obuf.length)
        {
            wLen = obuf.length;
        }

        int_time = SystemApi.TimerSet_Api();
        do {
            if (0 != SystemApi.TimerCheck_Api(int_time, fmsTimeOut))
            {
                return (0);
            }

            recv_bytes = recvData(obuf, wLen);
            if (recv_bytes > 0)
            {
                return (recv_bytes);
            }
        } while (true);
    }

    public int PortSends_Api(int PortNum, byte[] ibuf, int lenght)
    {
        return sendData(ibuf, lenght);
    }

    public int PortReset_Api(int port)
    {
        int len;
        byte[] buf = new byte[1024];

        // clear prev data
        do {
            // Discards pending input, including cached bytes, by repeating 100 ms reads until one
            // comes back empty.
            len = PortRecv_Api(port, buf, buf.length, 100);
        } while (len > 0);

        return (0);
    }

    public int PortSetBaud_Api(int port, int bps, int bdatasize,
                               int bparity, int bstopbit)
    {
        if (connected)
        {
            return 0;
        }
        return (1);
    }
}
