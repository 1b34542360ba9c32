/*
 * Binds to the wireless docker service through an explicit intent and forwards serial-port
 * operations to the IWirelessDockerManager binder in mPort. setContext has to run before any
 * binding. PortOpen_Api binds when no binder is held, and PortSelectModule_Api binds on a new
 * thread; the ServiceConnection callbacks then set mPort and connectStatue under the class lock.
 * Each port call gates on isConnect, which returns true only when the service reports state 3, and
 * returns -512 otherwise, -1 if the remote call throws, and the service's value in all other
 * cases. mPort, connectStatue, CONNECT_SUCCESS and isConnect are public, so other classes can read
 * the connection directly.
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

public class Rs232ApiASD10 {
	private static Context mContext;
	private static final String TAG = "Rs232ApiASD10";
	/**
	 * Public and not guarded by the lock on reads, so readers should copy it to a local before
	 * use, as isConnect does.
	 */
	public static IWirelessDockerManager mPort;
	private static final String ASD10_SERVER_PKG = "cn.com.melmerio.wirelessdockerservice";
	private static final String ASD10_SERVER_ACT = "cn.com.melmerio.WirelessDockerService";
	
	private final static int CONNECT_NONE    = 0;
	private final static int CONNECT_ING     = 1;
	private final static int CONNECT_FAIL    = 2;
	/**
	 * Also used as the service's "connected" code, because isConnect compares getConnectedState
	 * against it.
	 */
	public final static int CONNECT_SUCCESS = 3;
	/**
	 * Written only while the class lock is held: ING after an accepted bind, SUCCESS or FAIL from
	 * the callbacks, and NONE from the start of bindServer and from unBindServer.
	 */
	public static int connectStatue = CONNECT_NONE;
	private static final int DOCKER_SERVICE_NOT_CONNECT = -512;

	public static void setContext(Context context){
		mContext = context;
		Log.d(TAG, " Rs232ApiASD10 mContext = " + mContext);
	}
	
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	synchronized (Rs232ApiASD10.class) {
				Log.d(TAG, " Rs232ApiASD10 ServiceConnected");
				// mPort is set before connectStatue, both under the lock, so bindServer never sees
				// SUCCESS without a binder.
				mPort = IWirelessDockerManager.Stub.asInterface(service);
				if (mPort != null) {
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
        		// The stale proxy stays in mPort; isConnect then fails on the RemoteException, and
        		// FAIL lets bindServer bind again.
        		connectStatue = CONNECT_FAIL;
        		Log.e(TAG, " Rs232ApiASD10 ServiceDisconnected");
			}
        }
    };
    
    private static void  bindServer(){
    	synchronized (Rs232ApiASD10.class) {
    		// A bind that is still pending (ING) does not stop a second bindService call here.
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
        			// BIND_AUTO_CREATE starts the service if it is not already running.
        			connOK = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG,"失败 ");
			}
    		// An accepted request only moves the state to ING; SUCCESS comes later from
    		// onServiceConnected.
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
        // Unbinds whenever a bind was attempted, whatever state the service reports.
        synchronized (Rs232ApiASD10.class) {
            if (mContext != null && mServiceConnection != null && connectStatue != CONNECT_NONE) {
                try {
                    mContext.unbindService(mServiceConnection);
                    Log.e(TAG,"unbind ASD10 success");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            mPort = null;
            connectStatue = CONNECT_NONE;
        }
    }
    
    private static IWirelessDockerManager getServer() {
        return mPort;
    }
    
    public static boolean isConnect(){
    	// The local copy keeps a concurrent unBindServer from nulling the field between the check
    	// and the remote call.
    	IWirelessDockerManager mPort = Rs232ApiASD10.mPort;
    	if (mPort != null) {
    		int connectedState = 0;
    		try {
    			// If this throws, connectedState stays 0 and the method returns false.
    			connectedState = mPort.getConnectedState();
    			Log.e(TAG,"getConnectedState = "+connectedState);
        		if (connectedState == CONNECT_SUCCESS) {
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
		// On a first call the callback has not yet arrived, so mPort is still null at isConnect
		// and -512 is returned; retrying after onServiceConnected succeeds.
		if (mPort == null) {
    		bindServer();
		}
		if (!isConnect()) {
			res = DOCKER_SERVICE_NOT_CONNECT;
			return res;
		}
		try {
			// This reads the field again rather than the local in isConnect, so an unBindServer
			// running in between leaves it null here.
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
			// Only nPortNo and BaudRate are sent; DataBits, Parity and StopBits are ignored.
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
			// Writes nSendLen bytes from offset 0 of pSendBuf.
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
    	// The loop reads at least once and keeps reading while TimerCheck_Api returns 0, returning
    	// the first positive count. If the time runs out, it returns the last result (0, a service
    	// error, or -1 if every read threw).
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
    
    //获取串口缓冲区数据长度，参数b不起作用，失败返回-1，提示串口，返回-512
    public static int PortIsEmpty(int nPortNo, boolean b){
    	if (!isConnect()) {
			return DOCKER_SERVICE_NOT_CONNECT;
		}
    	int res = -1;
		try {
			// Same query as the one-argument PortIsEmpty.
			res = mPort.getSerialPortCacheNum(nPortNo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    //选择模块,无返回值
    public static void PortSelectModule_Api(){
    	// Binding runs on a new thread, so the caller returns at once and does not wait on the
    	// class lock; the state is not settled when this method returns.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				bindServer();
			}
		}).start();
    }
    
    //释放模块,无返回值
    public static void PortReleaseModule_Api(){
    	// Runs synchronously, unlike PortSelectModule_Api.
    	unBindServer();
    }
    
    //获取模块信息，返回空Bundle
    public static Bundle PortGetModuleInfo_Api(){
    	// The Bundle is empty on both paths.
    	Bundle mBundle = new Bundle();
    	if (!isConnect()) {
			return mBundle;
		}
    	return mBundle;
    }
}
