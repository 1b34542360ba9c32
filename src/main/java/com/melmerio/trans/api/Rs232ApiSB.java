/*
 * Drives serial ports 0, 1, 2 and 4, each through a lazily created PortInform that pairs a
 * TtyDevice with its recorded settings and an open flag. PortOpen_Api creates the slot and relies
 * on PortSetBaud_Api to open the device and apply 38400 8N1. Sends and status checks then test
 * only that the device is open, while a receive also needs openFlag set and re-reads the slot on
 * each pass, so a close ends it. Only port 2 is closed by BasePortDisConnect and reopened with its
 * stored settings by BasePortConnect's polling thread.
 */
package com.melmerio.trans.api;

import com.odm.tty.TtyDevice;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.Log;

class Rs232ApiSB
{
	private static Rs232Com rs232;
	private static final String TTY_DEV_0 = "/dev/ttyGS0";
	private static final String TTY_DEV_1 = "/dev/ttyUSB0";
	private static final String TTY_DEV_2 = "/dev/ttyUSB1";
    private static final String TTY_DEV_4 = "/dev/ttyUSB20";
    /**
     * Indexed by port number; slot 3 stays empty because checkPortIsRight rejects port 3.
     */
    private static PortInform[] mPortInformArry = new PortInform[5];
    private static Object mSynOper = new Object();

	public static int PortOpen_Api(int comport)
	{
		if(!checkPortIsRight(comport))
			return -1;
		synchronized (mSynOper)
		{
			if(mPortInformArry[comport] == null) 
			{
				Log.writeApiLog("PortOpen_Api 2");
				mPortInformArry[comport] = new Rs232ApiSB().new PortInform(comport);
			}
			// PortSetBaud_Api opens the device when needed, so this one call both opens and
			// configures; on failure the slot stays but openFlag remains 0.
			int ret = PortSetBaud_Api(comport,38400,8,0,1);
			if (ret == 0)
			{
				mPortInformArry[comport].openFlag = 1;
			}
			return ret;
		}
	}
	
	public static int PortClose_Api(int comport)
	{
		if(!checkPortIsRight(comport))
			return -1;
		synchronized (mSynOper)
		{
			if(mPortInformArry[comport] == null)
				return 0;
			// The flag is cleared first so that a PortRecv_Api loop on another thread stops at its
			// next pass.
			mPortInformArry[comport].openFlag = 0;
		
			TtyDevice device = mPortInformArry[comport].getTtyDevice();
			if(device.isOpened())
			{
				device.ttyClose();
			}
			mPortInformArry[comport] = null;
		}
		return 0;
	}
	
	public static int PortReset_Api(int comport)
	{
		if(!checkPortIsRight(comport))
			return -1;
		// Drains by receiving with timeout 50 until a call returns no bytes; a missing slot, a
		// closed device or openFlag 0 ends the loop at once.
		byte [] temp= new byte[1024];
		while(PortRecv_Api(comport,temp,temp.length,50) > 0);
		return 0;
	}
	
    public static int PortSetBaud_Api(int comport, int baud, int databits, int parity, int stopbits)
    {
		if(!checkPortIsRight(comport))
			return -1;
		PortInform inform = mPortInformArry[comport];
		if(inform == null)
			return -1;
		// Accepted values are the listed baud rates, databits 7 or 8, parity 0, 1 or 2, and
		// stopbits 1 or 2; anything else returns -1 before the device is touched.
		switch(baud)
		{
		case 4800:
		case 9600:
		case 19200:
		case 38400:
		case 57600:
		case 115200:
		case 230400:
			break;
		default:
			return -1;
		}
		if (databits != 7 && databits != 8)
		{
			return -1;
		}

		if (parity != 0 && parity != 1 && parity != 2)
		{
			return -1;
		}
		if (stopbits != 1 && stopbits != 2)
		{
			return -1;
		}
		
		TtyDevice device = inform.getTtyDevice();
		if(!device.isOpened())
		{
			if (device.ttyOpen() < 0)
			{
				return -1;
			}
		}
		// ttyInit takes stopbits before parity, the reverse of this method's parameter order.
		if(device.ttyInit(baud,databits,stopbits,parity)!=0)
		{
			return -1;
		}
		Rs232Com mCom = inform.getRs232Com();
		// Settings are recorded only after a successful init, so BasePortConnect reuses the last
		// configuration that worked.
		inform.SetRs232Com(comport, baud, databits, parity, stopbits);
		return 0;
	}
	
	public static int PortSends_Api(int comport, byte[] pData, int datalen)
	{
		if(!checkPortIsRight(comport))
			return -1;
		PortInform inform = mPortInformArry[comport];
		if(inform == null)
			return -1;
			
		TtyDevice device = inform.getTtyDevice();
		if(!device.isOpened())
		{
			return -1;
		}
		
		// Success needs exactly datalen bytes written; only the device's open state is checked
		// here, not openFlag.
		if(device.ttyWrite(pData,datalen)!= datalen)
			return -1;
		return 0;
	}
	
	public static int PortRecv_Api(int comport, byte[] pData, int datalen, int timeout)
	{
		if(!checkPortIsRight(comport))
			return -1;
		PortInform inform = mPortInformArry[comport];
		if(inform == null)
			return -1;
			
		TtyDevice device = inform.getTtyDevice();
		if(!device.isOpened())
		{
			return -1;
		}
		int mTime = SystemApi.TimerSet_Api();
		int total = 0;
		int retInt = 0;
		// Reads go in chunks of up to 1024 bytes until less than that is left, and the last read
		// asks only for the rest; datalen 1500 reads 1024 and then 476.
		int step = 1024;
		while(true)
		{
			PortInform slot = mPortInformArry[comport];
			// A slot with openFlag 0 ends the loop at once, so receiving needs a completed
			// PortOpen_Api or BasePortConnect.
			if(slot == null || slot.openFlag==0)
				break;
			// At the timeout the bytes gathered so far are returned, possibly 0; an empty read
			// after some data also returns early.
			if(SystemApi.TimerCheck_Api(mTime, timeout)!=0)
			{
				return total;
			}
			if((total+step) <= datalen)
			{
				byte [] temp=new byte[step];
				retInt = device.ttyRead(temp,0,temp.length);
				if(retInt > 0)
				{
					ByteUtils.memcpy(pData,total,temp,0,retInt);
					total += retInt;
				}
				else if(total > 0)
					return total;
			}
			else
			{
				byte [] temp=new byte[datalen-total];
				retInt = device.ttyRead(temp,0,temp.length);
				if(retInt > 0)
				{
					ByteUtils.memcpy(pData,total,temp,0,retInt);
					total += retInt;
				}
				else if(total > 0)
					return total;
			}
		}
		// port was closed while reading: the bytes copied so far are returned, or the last read result if none
		return total > 0 ? total : retInt;
	}
	
	public static int PortIsEmpty(int comport)
	{
		// An invalid port returns 0 here rather than -1, while a missing slot returns -1.
		if(!checkPortIsRight(comport))
				return 0;
		PortInform inform = mPortInformArry[comport];
		if(inform == null)
			return -1;
		TtyDevice device = inform.getTtyDevice();
		if(!device.isOpened())
		{
			return 0;
		}
		// Returns 1 when ttySelect on the device's descriptor gives a positive result, otherwise
		// 0.
		int ret = device.ttySelect(device.getFd());
		if(ret>0)
			return 1;
		return 0;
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
			if(comport == 0)
				devName = TTY_DEV_0;
			else if(comport == 1)	
				devName = TTY_DEV_1;
			else if(comport == 2)
				devName = TTY_DEV_2;
			else if(comport == 4)
				devName = TTY_DEV_4;
			
			device = new TtyDevice(devName);
			baud = new Rs232Com(comport, 38400, 8, 0, 1);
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
	static boolean checkPortIsRight(int comport)
	{
		if(comport == 0||comport==1||comport==2||comport==4)
			return true;
		return false;
	}
	/**
	 * Closes only port 2's device and keeps the slot and its settings for BasePortConnect.
	 */
	public static void BasePortDisConnect()
	{
		synchronized (mSynOper)
		{
			if(mPortInformArry[2]==null)
				return;
				
			mPortInformArry[2].openFlag = 0;
			TtyDevice device = mPortInformArry[2].getTtyDevice();
				
			if(device.isOpened())
			{
				device.ttyClose();
			}
		}
	}
	
	public static void BasePortConnect()
	{
		synchronized (mSynOper)
		{
			if(mPortInformArry[2]==null)
				return;
		}

		new Thread(new Runnable()
		{
			public void run()
			{
				int base = 0;
				while(true)
				{
					SystemApi.Delay_Api(100);
					base=SystemApi.IsHandleOnBase_Api();
					// The thread stops once IsHandleOnBase_Api returns 1, without reopening.
					if(base==1)
						break;
					
					synchronized (mSynOper)
					{
						if(mPortInformArry[2]!=null)
						{
							Rs232Com rs232=mPortInformArry[2].getRs232Com();
							TtyDevice device = mPortInformArry[2].getTtyDevice();
							// A device that is already open is only flagged; a closed one is
							// opened and re-initialised with all recorded settings, and any
							// failure retries after the next 100 ms delay.
							if(!device.isOpened())
							{
								if (device.ttyOpen() < 0)
									continue;
								if (device.ttyInit(rs232.baud,rs232.databits,rs232.stopbits,rs232.parity) != 0)
								{
									device.ttyClose();
									continue;
								}
							}
							mPortInformArry[2].openFlag = 1;
						}
						break;
					}
				}
			}
		}).start();
	}
}
