package com.melmerio.trans.api;

public class KeyApi
{
	public static void KBFlush_Api()
	{
		KEYCODE = 0;
	}
	
	// KEY, 反馈键盘的值
	public static int KEYCODE;
	
	public static synchronized int GetKey_Api()
	{
		int key;
		
		key = KEYCODE;
		
		if(key != 0)
			KBFlush_Api();
		
		return key;
	}
	
	public static synchronized void SetKey_Api(int key)
	{
		KEYCODE = key;
	}
	
	public static void TipAndWaitEx_Api(String message)
	{
		LcdApi.ScrDisp_Api(0, 0, message, 0);
		WaitAnyKey_Api(10);
	}
	
	public static int WaitKey_Api()
	{
		int key = 0;

		KBFlush_Api();
		// 等待按键
		while(true)
		{
			key = GetKey_Api();
			if (key != 0)
			{
				return key;
			}
			sleep();
		}
	}
	
	// 超时返回 -2
	public static int WaitAnyKey_Api(int iTimeOutSec)
	{
		int iTimer = 0;

		iTimer = SystemApi.TimerSet_Api();

		KBFlush_Api();
		while (true)
		{
			int key = GetKey_Api();
			if (key != 0)
			{
				return key;
			}

			if (SystemApi.TimerCheck_Api(iTimer, iTimeOutSec * 1000) == 1)
			{
				return -2;
			}

			sleep();
		}
	}
	
	private static void sleep(){
		// 轮询间隔
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	// 只等待确认(125)或取消(123)键
	public static int WaitEnterAndEscKey_Api(int s)
	{
		int iTimer;
		iTimer = SystemApi.TimerSet_Api();
		 KeyApi.KBFlush_Api();
		 while(true)
		 {
			int key = KeyApi.GetKey_Api();
			if (key == 123 || key == 125)
			{
				return key;
			}
			if (SystemApi.TimerCheck_Api(iTimer, s * 1000) == 1)
			{
				return -2;
			}
			sleep();
		}
	}
	
	public static int WaitKey_Api(int c)
	{
		int iTimer = SystemApi.TimerSet_Api();
		
		KBFlush_Api();
		
		while (true)
		{
			int key = GetKey_Api();
			if (key == 123 || key == 125)
			{
				return key;
			}
			
			if (SystemApi.TimerCheck_Api(iTimer, c * 1000) == 1)
			{
				return -2;
			}
			
			if(key != 0)
			{
				// 重新计时
				iTimer = SystemApi.TimerSet_Api();
			}
			
			sleep();		
		}		
	}
	
	//key transfer
	public static int KeyValueSwitch(char key)
	{
		switch(key)
		{
			case '\b':
				return 27;	
			case 'w':
				return 12;
			case ':':
				return 35;
			case 'g':								
				return 10;
			case 'u':								
				return 8;
			case 'l':								
				return 11;
			case '\u008a':
				return 9;
			case '\u008d':
				return 25;
			case '\u008b':
				return 21;
			case '\u00e6':
				return 7;
			case '\u00e8':
			case '\u001c':
				return 13;
			case 'q':
				return 2;
			case 'y':
				return 3;
			case '\u008f':
				return 4;
			case '*':
				return 42;
			case '\u0081':
				return 16;
			case '\u0014':
				return 20;
			case '<':
				return 6;
			case '\u000b':
				return 5;
			case '\u0015':
				return 24;
			case '\u0089':
				return 1;
		}
		return key;
	}
	
}
