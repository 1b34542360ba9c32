/*
 * Sends each serial-port call to one backend, chosen from two static flags and the device model.
 * If IsASD16 is set, every call goes to Rs232ApiASD10. Otherwise, when IsASD18 is set and the port
 * is nonzero, the call goes to PrinterApiASD18V2, or to Rs232ASD18 for the two-argument
 * PortIsEmpty. In all other cases PosType.model selects Rs232ApiBY for "A90Z" and Rs232ApiSB for
 * "A90S", and any other model gets -1. setContext forwards the Context only when IsASD16 is
 * already true, so PortIsASD16(true) has to come before the constructor or setContext.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.util.Log;

import com.melmerio.trans.api.constants.PosType;

public class Rs232Api {
	private static final String TAG = "rs232api";
	/**
	 * IsASD16 is checked before IsASD18 in every method, so it wins when both are set.
	 */
	private static boolean IsASD16 = false;
	private static boolean IsASD18 = false;
	
	public Rs232Api(Context context) {
		// The Context is only passed on when IsASD16 is already set.
		setContext(context);
	}
	
	public static void setContext(Context context){
		if (IsASD16) {
			Rs232ApiASD10.setContext(context);
		}
	}
	
    //打开串口，失败返回-1，提示串口，返回-512
    public static int PortOpen_Api(int nPortNo){
    	if (IsASD16) {
			return Rs232ApiASD10.PortOpen_Api(nPortNo);
		}else if (IsASD18 && nPortNo != 0) {
			return 0;
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortOpen_Api(nPortNo)
    			:PosType.model.equals("A90S") ? Rs232ApiSB.PortOpen_Api(nPortNo) : -1;
    }
    
    //关闭串口，失败返回-1，提示串口，返回-512
    public static int PortClose_Api(int nPortNo){
    	if (IsASD16) {
			return Rs232ApiASD10.PortClose_Api(nPortNo);
		}else if (IsASD18 && nPortNo != 0) {
			// With ASD18 active, both close and reset map to clearPort.
			return PrinterApiASD18V2.clearPort(nPortNo);
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortClose_Api(nPortNo)
    			: PosType.model.equals("A90S") ? Rs232ApiSB.PortClose_Api(nPortNo) : -1;
    }
    
    //复位串口，清数据缓冲区，失败返回-1，提示串口，返回-512
    public static int PortReset_Api(int nPortNo){
    	if (IsASD16) {
			return Rs232ApiASD10.PortReset_Api(nPortNo);
		}else if (IsASD18 && nPortNo != 0) {
			return PrinterApiASD18V2.clearPort(nPortNo);
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortReset_Api(nPortNo)
    			: PosType.model.equals("A90S") ? Rs232ApiSB.PortReset_Api(nPortNo) : -1;
    }
    
    //设置串口，失败返回-1，提示串口，返回-512
    public static int PortSetBaud_Api(int nPortNo, int BaudRate, int DataBits, int Parity, int StopBits){
    	if (IsASD16) {
			return Rs232ApiASD10.PortSetBaud_Api(nPortNo, BaudRate, DataBits, Parity, StopBits);
		}else if (IsASD18 && nPortNo != 0) {
			// The ASD18 path passes only the baud rate; the other line settings are dropped.
			return PrinterApiASD18V2.setBaud(nPortNo, BaudRate);
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortSetBaud_Api(nPortNo, BaudRate, DataBits, Parity, StopBits)
    			: PosType.model.equals("A90S") ? Rs232ApiSB.PortSetBaud_Api(nPortNo, BaudRate, DataBits, Parity, StopBits) : -1;
    }
    
    //写入串口，失败返回-1，提示串口，返回-512
    public static int PortSends_Api(int nPortNo, byte[] pSendBuf, int nSendLen){
    	if (IsASD16) {
			return Rs232ApiASD10.PortSends_Api(nPortNo, pSendBuf, nSendLen);
		}else if (IsASD18 && nPortNo != 0) {
			return PrinterApiASD18V2.writeData(nPortNo, pSendBuf,0, nSendLen);
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortSends_Api(nPortNo, pSendBuf, nSendLen)
    			: PosType.model.equals("A90S") ? Rs232ApiSB.PortSends_Api(nPortNo, pSendBuf, nSendLen) : -1;
    }
    
    //读取串口，在超时时间内轮询，失败返回-1，提示串口，返回-512
    public static int PortRecv_Api(int nPortNo, byte[] pRecvBuf, int nLen, int nTimeOutMs){
    	if (IsASD16) {
			return Rs232ApiASD10.PortRecv_Api(nPortNo, pRecvBuf, nLen, nTimeOutMs);
		}else if (IsASD18 && nPortNo != 0) {
			// The timeout goes to PrinterApiASD18V2 unchanged.
			return PrinterApiASD18V2.readData(nPortNo, pRecvBuf, nLen, nTimeOutMs);
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortRecv_Api(nPortNo, pRecvBuf, nLen, nTimeOutMs)
    			:PosType.model.equals("A90S") ?  Rs232ApiSB.PortRecv_Api(nPortNo, pRecvBuf, nLen, nTimeOutMs) : -1;
    }

    //获取串口缓冲区数据长度，失败返回-1，提示串口，返回-512
    public static int PortIsEmpty(int nPortNo){
    	if (IsASD16) {
			return Rs232ApiASD10.PortIsEmpty(nPortNo);
		}else if (IsASD18 && nPortNo != 0) {
			return PrinterApiASD18V2.PortIsEmpty(nPortNo);
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortIsEmpty(nPortNo)
    			: PosType.model.equals("A90S") ? Rs232ApiSB.PortIsEmpty(nPortNo) : -1 ;
    }
    
    public static int PortIsEmpty(int nPortNo, boolean b){
    	if (IsASD16) {
			return Rs232ApiASD10.PortIsEmpty(nPortNo, b);
		}else if (IsASD18 && nPortNo != 0) {
			// This overload is the only one that reaches Rs232ASD18 rather than PrinterApiASD18V2.
			return Rs232ASD18.PortIsEmpty(nPortNo, b);
		}
    	return PosType.model.equals("A90Z") ? Rs232ApiBY.PortIsEmpty(nPortNo, b)
    			: PosType.model.equals("A90S") ? -1 : -1;
    }
    
    public static void PortIsASD16(boolean b){
    	IsASD16 = b;
    }
    
    public static void PortIsASD18(boolean b){
    	
    	IsASD18 = b;
    	Log.d(TAG, "PortIsASD18 " + b);
		if (b) {
			// Setting the flag to true also selects the printer module; false only clears the
			// flag.
			PrinterApiASD18V2.PrnSelectModule_Api();
		}
    }
}
