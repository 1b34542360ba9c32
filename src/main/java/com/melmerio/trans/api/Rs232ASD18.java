/*
 * Binds to the wireless docker service through an explicit intent and drives its serial ports
 * through the IWirelessDockerManager binder held in mPort. setContext has to come first, because
 * bindServer cannot bind without a Context. Binding starts from PortOpen_Api when no binder is
 * held, or from PortSelectModule_Api, and the ServiceConnection callbacks later fill mPort and
 * connectStatue. Each port call first asks isConnect and returns -512 unless the service reports
 * state 3; otherwise it forwards to the service and returns its result, or -1 if the remote call
 * throws. All state is static, and the lock is the Rs232ApiASD10 class object, so both classes
 * bind under one monitor.
 */
package com.melmerio.trans.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.melmerio.wirelessdockerservice.IWirelessDockerManager;

public class Rs232ASD18{
	/**
	 * Without a Context, bindServer skips bindService and records CONNECT_FAIL.
	 */
	private static Context mContext;
	private static final String TAG = "Rs232ApiASD10";
	/**
	 * Filled by onServiceConnected and set to null only in unBindServer; a disconnect leaves the
	 * old proxy here.
	 */
	private static IWirelessDockerManager mPort;
	/**
	 * The package together with the action makes the intent explicit, which bindService needs on
	 * newer Android releases.
	 */
	private static final String ASD10_SERVER_PKG = "cn.com.melmerio.wirelessdockerservice";
	private static final String ASD10_SERVER_ACT = "cn.com.melmerio.WirelessDockerService";
	
	/**
	 * NONE means no bind is pending, ING means bindService accepted the request but no callback
	 * has come yet, FAIL covers a refused bind, a null binder or a disconnect, and SUCCESS follows
	 * onServiceConnected.
	 */
	private final static int CONNECT_NONE    = 0;
	private final static int CONNECT_ING     = 1;
	private final static int CONNECT_FAIL    = 2;
	private final static int CONNECT_SUCCESS = 3;
	private static int connectStatue = CONNECT_NONE;
	/**
	 * Returned by every port call when isConnect is false, so callers can tell it apart from the
	 * service's own -1.
	 */
	private static final int DOCKER_SERVICE_NOT_CONNECT = -512;

	public static void setContext(Context context){
		mContext = context;
		Log.d(TAG, " Rs232ApiASD10 mContext = " + mContext);
	}
	
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// The callback arrives on the main thread, and the lock keeps mPort and connectStatue
        	// consistent with bindServer and unBindServer.
        	synchronized (Rs232ApiASD10.class) {
				Log.d(TAG, " Rs232ApiASD10 ServiceConnected");
				Rs232ASD18.mPort = IWirelessDockerManager.Stub.asInterface(service);
				if (Rs232ASD18.mPort != null) {
					connectStatue = CONNECT_SUCCESS;
				} else {
					connectStatue = CONNECT_FAIL;
					Log.e(TAG, " Rs232ApiASD10 ServiceConnected asInterface is null");
				}
			}
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	synchronized (Rs232ApiASD10.class) {
        		// mPort is kept, so later calls on the dead proxy throw RemoteException and
        		// isConnect returns false; setting FAIL lets the next bindServer bind again.
        		connectStatue = CONNECT_FAIL;
        		Log.e(TAG, " Rs232ApiASD10 ServiceDisconnected");
			}
        }
    };
    
    private static void  bindServer(){
    	synchronized (Rs232ApiASD10.class) {
    		// Only SUCCESS skips binding. ING and FAIL both fall through and issue a new
    		// bindService.
    		if (connectStatue == CONNECT_SUCCESS) {
				return;
			}
    		connectStatue = CONNECT_NONE;
    		Log.d(TAG, "bind Rs232ApiASD10 server begin");
    		Intent intent = new Intent();
    		intent.setAction(ASD10_SERVER_ACT);
    		intent.setPackage(ASD10_SERVER_PKG);
    		boolean connOK = false;
    		try {
    			if (mContext != null) {
        			connOK = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG,"失败 ");
			}
    		// true only means the request was accepted; SUCCESS waits for onServiceConnected.
    		if (connOK) {
    			connectStatue = CONNECT_ING;
    			Log.d(TAG, "binding Rs232ApiASD10 ");
			} else {
				connectStatue = CONNECT_FAIL;
    			Log.e(TAG, "bind Rs232ApiASD10 fail");
			}
		}
    }
    
    private static void unBindServer() {
        Log.e(TAG,"unbind ASD10 server begin === connectStatue = "+connectStatue);
        // Unbinds whenever a bind was requested, then clears the state so the next call binds again.
        synchronized (Rs232ApiASD10.class) {
            if (mContext != null && mServiceConnection != null && connectStatue != CONNECT_NONE) {
                try {
                    mContext.unbindService(mServiceConnection);
                    Log.e(TAG,"unbind ASD10 success");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            connectStatue = CONNECT_NONE;
            mPort = null;
        }
    }
    
    private static IWirelessDockerManager getServer() {
        return mPort;
    }
    
    private static boolean isConnect(){
    	if (mPort != null) {
    		try {
    			// getConnectedState is a remote call made twice, once for the log and once for the
    			// test; if either throws, the result is false.
    			Log.e(TAG,"getConnectedState = "+mPort.getConnectedState());
        		if (mPort.getConnectedState() == CONNECT_SUCCESS) {
					return true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    	return false;
    }
    
    //打开串口，失败返回-1，提示串口，返回-512
    public static int PortOpen_Api(int nPortNo){
		int res = -1;
		// bindService answers asynchronously, so on a first call mPort is usually still null at
		// isConnect and the result is -512; a call after onServiceConnected can succeed.
		if (mPort == null) {
			bindServer();
		}
		if (!isConnect()) {
			res = DOCKER_SERVICE_NOT_CONNECT;
			return res;
		}
		try {
			res = mPort.openSerialPort(nPortNo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    //关闭串口，失败返回-1，提示串口，返回-512
    public static int PortClose_Api(int nPortNo){
		int res = -1;
		if (!isConnect()) {
			res = DOCKER_SERVICE_NOT_CONNECT;
			return res;
		}
		try {
			res = mPort.closeSerialPort(nPortNo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    //复位串口，清数据缓冲区，失败返回-1，提示串口，返回-512
    public static int PortReset_Api(int nPortNo){
		int res = -1;
		if (!isConnect()) {
			res = DOCKER_SERVICE_NOT_CONNECT;
			return res;
		}
		try {
			res = mPort.clearSerialPortCache(nPortNo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    //设置串口，失败返回-1，提示串口，返回-512
    public static int PortSetBaud_Api(int nPortNo, int BaudRate, int DataBits, int Parity, int StopBits){
		int res = -1;
		if (!isConnect()) {
			res = DOCKER_SERVICE_NOT_CONNECT;
			return res;
		}
		try {
			// Only the port number and BaudRate reach the service; DataBits, Parity and StopBits
			// are not used.
			res = mPort.setSerialPortBaudRate(nPortNo, BaudRate);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    //写入串口，失败返回-1，提示串口，返回-512
    public static int PortSends_Api(int nPortNo, byte[] pSendBuf, int nSendLen){
		int res = -1;
		if (!isConnect()) {
			res = DOCKER_SERVICE_NOT_CONNECT;
			return res;
		}
		try {
			// Sends nSendLen bytes starting at offset 0 of pSendBuf.
			res = mPort.writeToSerialPort(nPortNo, pSendBuf, 0, nSendLen);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    //读取串口，在超时时间内轮询，失败返回-1，提示串口，返回-512
    public static int PortRecv_Api(int nPortNo, byte[] pRecvBuf, int nLen, int nTimeOutMs){
    	if (!isConnect()) {
    		return DOCKER_SERVICE_NOT_CONNECT;
		}
    	// The do-while reads at least once even when nTimeOutMs has already run out, and loops
    	// while TimerCheck_Api returns 0. For example, if data arrives on the third read, that
    	// read's byte count is returned at once.
    	int startTime = SystemApi.TimerSet_Api();
    	int res = -1;
    	do {
    		try {
    			res = mPort.readFromSerialPort(nPortNo, pRecvBuf, 0, nLen);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (res > 0) {
				return res;
			}
		} while (SystemApi.TimerCheck_Api(startTime, nTimeOutMs) == 0);
    	Log.e("Rs232ApiASD10", "===PortRecv_Api timeout===");
    	// On timeout the last read's result is returned: 0 or a negative service code, or -1 if
    	// every read threw.
    	return res;
    }
    
    //获取串口缓冲区数据长度，失败返回-1，提示串口，返回-512
    public static int PortIsEmpty(int nPortNo){
		int res = -1;
		if (!isConnect()) {
			res = DOCKER_SERVICE_NOT_CONNECT;
			return res;
		}
		try {
			res = mPort.getSerialPortCacheNum(nPortNo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    //flag为true时直接返回0，否则由PrinterApiASD18V2判断
    public static int PortIsEmpty(int nPortNo, boolean flag){
    	// When flag is true the answer is 0 without asking anything; when it is false the answer
    	// comes from PrinterApiASD18V2, not from the docker service.
    	if (flag) {
			return 0;
		}
    	return PrinterApiASD18V2.PortIsEmpty(nPortNo);
    }
    
    //选择模块,无返回值
    public static void PortSelectModule_Api(){
    	// Binds on the caller's thread and holds the class lock while bindService runs.
    	bindServer();
    }
    
    //释放模块,无返回值
    public static void PortReleaseModule_Api(){
    	unBindServer();
    }
    
    //获取模块信息，返回空Bundle
    public static Bundle PortGetModuleInfo_Api(){
    	// A new empty Bundle comes back whether or not the service is connected.
    	Bundle mBundle = new Bundle();
    	if (!isConnect()) {
			return mBundle;
		}
    	return mBundle;
    }
}
