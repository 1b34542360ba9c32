/*
 * Drives serial ports 0, 2 and 3 behind one static API that returns 0 or a byte count on success
 * and -1 on failure. Port 0 goes through the shared UartPort and the static openFlag. Ports 2 and
 * 3 each get a PortInform slot in mPortInformArry, which holds a TtyDevice, its recorded settings
 * and its own open flag. Callers open a port first, because send, receive, reset and set-baud
 * reject a port whose flag is 0. BasePortDisConnect closes the slot devices but keeps the slots,
 * so BasePortConnect can reopen them later from a background thread.
 */
package com.melmerio.trans.api;

import android.hardware.usb.UsbDevice;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.TtyDevice;
import cn.com.lornelix.UartPort;

import com.example.vanstoneapilibsa90.UartApplication;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.Log;

class Rs232ApiBY
{
	private static final String TAG = "rs232api";

	private static int[] gPortSty = new int[0x0a];
	/**
	 * Created once at class load; every port-0 call shares this instance.
	 */
	private static UartPort mPort = PosManager.create().uartPort();
	private static Rs232Com rs232;
	private static UsbDevice usbDevice;
	private static final String TTY_DEV_2 = "/dev/ttyUSB0";
	private static final String TTY_DEV_3 = "/dev/ttyUSB1";
	private static final String TTY_DEV_0 = "/dev/ttyUSB0";
	private static int openFlag = 0;
	/**
	 * Guards slot creation, removal and reopening; the receive loop and several early checks read
	 * slots without it.
	 */
	private static Object mSynOper = new Object();

	/**
	 * Indexed by port number, and only indexes 2 and 3 are ever filled; null means not opened or
	 * already closed.
	 */
	static PortInform[] mPortInformArry = new PortInform[4];
	private static final String TTY_DEV = "/dev/ttyUSB0";
	private static int isHandleOnBase = 1;

	
	/**
	 * Accepts only ports 0, 2 and 3, and on every call also refreshes isHandleOnBase from
	 * SystemApi.
	 */
	static boolean checkPortIsRight(int comport)
	{
		int temp=SystemApi.IsHandleOnBase_Api();
		if( isHandleOnBase!=temp)
		{
			isHandleOnBase = temp;
		}
		if(comport == 0 || comport == 2 || comport == 3)
			return true;
		return false;
	}
	
	/**
	 * Port 0 counts -112 from mPort.open() as success, as ports 2 and 3 do. Ports 2 and 3 create
	 * their PortInform lazily, retry the open, then apply 115200 8N1 through PortSetBaud_Api.
	 */
	public static int PortOpen_Api(int comport)
	{
		if(!checkPortIsRight(comport))
			return -1;
		if(comport == 0)
		{
			int ret = mPort.open();
			Log.writeApiLog("comport="+comport+"  open="+ret);
			if(ret < 0 && ret != -112)
				return -1;
			openFlag = 1;
			return 0;
		}
		synchronized (mSynOper)
		{
			int ret = 0;
			if (mPortInformArry[comport] == null) 
			{
				// PortInform is an inner class, so it needs an enclosing Rs232ApiBY instance; a
				// throwaway one serves because all shared state is static.
				mPortInformArry[comport] = new Rs232ApiBY().new PortInform(comport);
			}
			ret = mPortInformArry[comport].device.open();
			Log.WriteApiLog.i(TAG, "first open :comport="+comport+"  open="+ret);
			int i=0;
			int result = -1;
			// retry opening until it succeeds or the retries run out
			while(true)
			{
				// The delay runs before the check, so even an immediate success waits 100 ms; a
				// port that keeps failing gets 22 open attempts, about 2.2 s in all.
				SystemApi.Delay_Api(100);
				if(ret >= 0 || ret == -112 || i > 20)
					break;
				i++;
				ret = mPortInformArry[comport].device.open();
				Log.WriteApiLog.i(TAG, (i+1)+"th times : comport="+comport+"  open="+ret);
			}
			// -112 (already open) ends the retry loop and is accepted, as for port 0.
			if(ret >= 0 || ret == -112 || ret == -3)
			{
				// A -3 left after the retries also counts as opened; the port is then set to
				// 115200 8N1 and result takes that call's outcome.
				mPortInformArry[comport].openFlag = 1;
				result = PortSetBaud_Api(comport, 115200, 8, 0, 1);
			}
			// Any failure, whether in open or configure, closes the device and drops the slot, so
			// the next open builds a fresh PortInform.
			if(result!=0)
			{
				if(mPortInformArry[comport].device  != null)
				{
					mPortInformArry[comport].device.close();
					mPortInformArry[comport] = null;
				}
			}
			return result;
		}
	}
	
	public static int PortClose_Api(int comport)
	{
		if (!checkPortIsRight(comport))
		{
			return -1;
		}
		if(comport == 0)
		{
			if(openFlag == 0)			
				return 0;
			int Close = mPort.close();
			Log.WriteApiLog.i(TAG, "comport = "+comport + " , Close = "+Close);
			if (Close < 0)
			{
				return -1;
			}

			// Only a close result of exactly 1 clears openFlag and returns here; other
			// non-negative results fall through to the slot checks below.
			if ( Close == 1)
			{
				openFlag = 0;
				return 0;
			}
		}

		// Unlocked early exit; the check is repeated under the lock because another thread may
		// clear the slot in between.
		if (mPortInformArry[comport] == null)
		{
			return -1;
		}
			
		synchronized (mSynOper)
		{
			if (mPortInformArry[comport] == null)
			{
				return -1;
			}
			TtyDevice device = mPortInformArry[comport].getTtyDevice();				
			// A slot already closed by BasePortDisConnect has openFlag 0, so it stays in the array
			// and the call still returns 0.
			if(mPortInformArry[comport].openFlag == 1)
			{
				device.close();
				mPortInformArry[comport].openFlag = 0;
				mPortInformArry[comport] = null;
				Log.WriteApiLog.i(TAG, "comport = "+comport + " been closed");
				
			}
		}
		return 0;
	}
	
	public static int PortReset_Api(int comport)
	{
		byte [] temp = new byte[4096];
		if(!checkPortIsRight(comport))
			return -1;

		if (comport == 0)
		{
			if(openFlag == 0) 
				return -1;	
			// Clears the driver buffer, then drains whatever still arrives by receiving with
			// timeout 100 until a call returns no bytes.
			int ret=mPort.clearInputBuffer();
			Log.WriteApiLog.i(TAG, "PortReset_Api,comport = "+comport+" clearInputBuffer:"+ret);
			while(PortRecv_Api(comport,temp,4096,100) > 0);
			Log.WriteApiLog.i(TAG, "PortReset_Api,comport = "+comport);
			return 0;
		}
		else 
		{
			// Ports 2 and 3 have no buffer-clear call, so repeated receives are the whole reset.
			PortInform inform = mPortInformArry[comport];
			if(inform==null)	
				return -1;
			if (inform.openFlag == 0) 
				return -1;
			while(PortRecv_Api(comport,temp,4096,100) > 0);
			Log.WriteApiLog.i(TAG, "PortReset_Api,comport = "+comport);
		}
		return 0;
	}
	
	public static int PortSetBaud_Api(int comport, int baud, int databits, int parity, int stopbits)
	{
		if(!checkPortIsRight(comport))
			return -1;

		// Port 0 only checks its open flag; none of the settings reach the UartPort.
		if(comport == 0)
		{
			if(openFlag == 0)
				return -1;
			return 0;
		}
		else
		{
			PortInform inform = mPortInformArry[comport];
			if(inform == null)
				return -1;
			if(inform.openFlag == 0)
				return -1;

			// Only the baud reaches the device; databits, parity and stopbits are just recorded.
			int ret = inform.device.init(baud);
			// The settings are stored even when init fails; BasePortConnect reopens with the
			// stored baud.
			inform.SetRs232Com(comport, baud, databits, parity, stopbits);
			if(ret == 0)
				return 0;
		}
		return -1;
	}
	
	public static int PortSends_Api(int comport, byte[] pData, int datalen)
	{
		if(!checkPortIsRight(comport))
			return -1;		

		// A null buffer gets the distinct code 0xee, and a zero or oversize length is refused
		// before any port state is checked.
		if(pData == null)
			return 0xee;
		if(datalen==0||datalen>pData.length)
			return -1;
			
		if(comport == 0)
		{
			if(openFlag == 0)
				return -1;

			// Any non-negative writeData result counts as success, whereas ports 2 and 3 need the
			// full length written.
			int retInt=mPort.writeData(pData, datalen);
			if(retInt<0)
				return -1;

			return 0;
		}
		else
		{

			PortInform inform = mPortInformArry[comport];
			if(inform == null)
				return -1;
			if(inform.openFlag == 0)
				return -1;

			// device.write takes a whole array, so only the first datalen bytes are copied; a
			// 64-byte pData with datalen 10 sends 10 bytes.
			byte [] mWriter=new byte[datalen];
			ByteUtils.memcpy(mWriter, pData, datalen);
			int retInt=inform.device.write(mWriter);
			if(retInt == datalen)
				return 0;
		}
		return -1;
	}
	
	public static int PortRecv_Api(int comport, byte[] pData, int maxlen, int timeout)
	{
		if(!checkPortIsRight(comport))
			return -1;
		if(pData == null)
			return 0;
		if(maxlen<=0)
			return 0;
		int AccLen=0;
		int mtim=SystemApi.TimerSet_Api();
		int iPackLen=1024;
		if(comport == 0)
		{
			if(openFlag == 0)
				return -1;
			int readCount=0;
			while(true)
			{
				// The loop ends at the timeout, or on the first empty read after some data has
				// arrived; before any data arrives it keeps polling until the timeout.
				if(SystemApi.TimerCheck_Api(mtim, timeout)!=0)
					break;
				// Shrinks the last chunk so pData is not overrun; with maxlen 1500 the reads ask
				// for 1024 and then 476 bytes.
				if((AccLen+iPackLen)>maxlen)
				{
					iPackLen=maxlen-AccLen;
				}
				byte [] mTempData=new byte[iPackLen];
				readCount=mPort.readData(mTempData, iPackLen);
				if(readCount>0)
				{
					ByteUtils.memcpy(pData, AccLen, mTempData, 0, readCount);
					AccLen+=readCount;
				}
				else
				{
					if(AccLen>0)
						break;
				}
			}

			return AccLen;
		}
		else
		{
			int ret = -1;
			while(true)
			{
				// The slot is re-read on each pass, so a concurrent close or BasePortDisConnect
				// ends the read with what has been collected so far.
				PortInform inform = mPortInformArry[comport];
				if(inform == null || inform.openFlag == 0)
					break;
				if(SystemApi.TimerCheck_Api(mtim, timeout)!=0)
					break;
				if((AccLen+iPackLen)>maxlen)
				{
					iPackLen=maxlen-AccLen;
				}
				
				byte [] mTempData=new byte[iPackLen];
				ret=inform.device.read(mTempData);
				Log.WriteApiLog.i(TAG, "PortRecv_Api,comport = "+comport+",ret = "+ret);
				if(ret>0)
				{
					ByteUtils.memcpy(pData, AccLen, mTempData, 0, ret);
					AccLen+=ret;
				}
				else
				{
					if(AccLen>0)
						break;
				}
			}

			return AccLen;
		}
	}

	/**
	 * Ignores comport: it asks the USB driver, if one exists, to resume its device list, and
	 * always returns 0.
	 */
	public static int PortIsEmpty(int comport)
	{
		if (UartApplication.driver != null)
		{
			UartApplication.driver.ResumeUsbList();
		}

		return 0;
	}
	
	public static int PortIsEmpty(int comport, boolean mflag)
	{
		if(!checkPortIsRight(comport))
			return -1;

		if(comport == 0)
		{
			return mPort.isBufferEmpty(mflag);
		}
		PortInform inform = mPortInformArry[comport];
		if(inform == null)
			return -1;
		if(inform.openFlag == 0)
			return -1;

		TtyDevice device = inform.getTtyDevice();
		// Returns the device's available count unchanged.
		return device.getAvailableNum(mflag);
	}
	
	class Rs232Com
	{
	    public int comport;
	    public int baud;
	    public int databits;
	    public int parity;
	    public int stopbits;
		
		public Rs232Com(int comport, int baud, int databits, int parity, int stopbits)
		{
			this.comport = comport;
			this.baud = baud;
			this.databits = databits;
			this.parity = parity;
			this.stopbits = stopbits;
		}
	}

	class PortInform
	{
		TtyDevice device;
		Rs232Com baud;
		public int openFlag;

		public PortInform(int comport)
		{
			String devName = null;
			// Only ports 2 and 3 map to a device path here; port 0 never builds a PortInform.
			if(comport == 2)
				devName = TTY_DEV_2;
			else if(comport == 3)	
				devName = TTY_DEV_3;
			
			Log.writeLog("devName: " + devName);
			device = new TtyDevice(devName);
			baud = new Rs232Com(comport, 115200, 8, 0, 1);
		}
		public TtyDevice getTtyDevice()
		{
			return device;
		}
		public Rs232Com getRs232Com()
		{
			return baud;
		}
		public void SetRs232Com(int comport, int baud, int databits, int parity, int stopbits)
		{
			this.baud = new Rs232Com(comport, baud, databits, parity, stopbits);
		}
	}
	/**
	 * Closes both slot devices but leaves the slots in place with openFlag 0, so their settings
	 * survive for BasePortConnect.
	 */
	public static void BasePortDisConnect()
	{
		synchronized (mSynOper)
		{
			if(mPortInformArry[2]==null&&mPortInformArry[3]==null)
				return;
				
			if(mPortInformArry[2]!=null)
			{
				mPortInformArry[2].getTtyDevice().close();
				Log.WriteApiLog.i(TAG, "BasePortDisConnect,comport = 2 closed");
				mPortInformArry[2].openFlag = 0;
			}
			
			if(mPortInformArry[3]!=null)
			{
				mPortInformArry[3].getTtyDevice().close();
				Log.WriteApiLog.i(TAG, "BasePortDisConnect,comport = 3 closed");
				mPortInformArry[3].openFlag = 0;
			}
		}
	}
	
	/**
	 * Returns at once when no slot exists; otherwise a background thread polls every 100 ms.
	 */
	public static void BasePortConnect()
	{
		synchronized (mSynOper)
		{
			if(mPortInformArry[2]==null&&mPortInformArry[3]==null)
				return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				int base = 0;
				int ret = -1;
				while(true)
				{
					SystemApi.Delay_Api(100);
					base=SystemApi.IsHandleOnBase_Api();
					// The thread stops as soon as IsHandleOnBase_Api returns 1, before trying any
					// reopen.
					if(base==1)
						break;
					synchronized (mSynOper)
					{
						if(mPortInformArry[2]==null&&mPortInformArry[3]==null)
							break;
						if(mPortInformArry[2]!=null)
						{
							if(mPortInformArry[2].openFlag != 1)
							{
								Rs232Com rs232=mPortInformArry[2].getRs232Com();
								ret = mPortInformArry[2].device.open();
								android.util.Log.i(TAG,"onbase com2 open Ret="+ret);
								// On failure, continue leaves the lock and restarts the loop, so
								// port 3 is skipped on that pass and both are retried after the
								// next delay.
								if(ret < 0 && ret != -112)
								{
									mPortInformArry[2].device.close();
									continue;
								}
								Log.WriteApiLog.i(TAG, "BasePortConnect,comport = 2 open");
								mPortInformArry[2].device.init(rs232.baud);
								mPortInformArry[2].openFlag = 1;
							}
						}
						if(mPortInformArry[3]!=null)
						{
							if(mPortInformArry[3].openFlag != 1)
							{
								Rs232Com rs232=mPortInformArry[3].getRs232Com();
								ret = mPortInformArry[3].device.open();
								android.util.Log.i(TAG,"onbase com3 open Ret="+ret);
								if(ret < 0 && ret != -112)
								{
									mPortInformArry[3].device.close();
									continue;
								}
								Log.WriteApiLog.i(TAG, "BasePortConnect,comport = 3 open");
								mPortInformArry[3].device.init(rs232.baud);
								mPortInformArry[3].openFlag = 1;
							}
						}
						// Reached once every present slot is open, which ends the thread.
						break;
					}
				}
			}
		}).start();
	}

	public static native int VosDownLoad_Api();


	/**
	 * Maps a port number to an index: 0 to 0, 1 to 3, 2 to 1, 4 to 11, and anything else to 4;
	 * ChangCom(2) returns 1.
	 */
	private static int ChangCom(int com)
	{
		int ttyUsb = 0;
		switch(com)
		{
		case 0:
			ttyUsb = 0;//usb
			break;
		case 1:
			ttyUsb = 3;//base com3
			break;
		case 2:
			ttyUsb = 1;//base com2
			break;
		case 4:
			ttyUsb = 11;
			break;
		default:
			ttyUsb = 4;
			break;
		}
		return ttyUsb;
	}
}
