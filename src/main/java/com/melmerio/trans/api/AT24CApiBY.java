/*
 * Wraps one shared static At24c instance. Open, close and write turn any positive driver result
 * into 0, while read and checkType pass the driver's value through unchanged.
 */
package com.melmerio.trans.api;

import android.util.Log;

import cn.com.lornelix.At24c;

class AT24CApiBY 
{
	private static final String TAG = "AT24CApi";
	
	//EEPROM Chip Type List
	public static final int AT24C01  = 0X01;
	public static final int AT24C02  = 0X02;
	public static final int AT24C04  = 0X03;
	public static final int AT24C08  = 0X04;
	public static final int AT24C16  = 0X05;
	public static final int AT24C64  = 0X06;
	
	/**
	 * Created at class load and shared by every method; only open_Api rebuilds it when it is null,
	 * so open_Api should run first.
	 */
	static At24c mAt24c = new At24c();
	
	public static int open_Api()
	{
		int ret = -1;
		if(mAt24c == null){
			mAt24c = new At24c();
		}
		Log.i(TAG, TAG + " >>> open ");
		ret = mAt24c.open();
		// A driver result of 1 becomes 0 here; zero and negative results pass through as they are.
		if(ret > 0){
			ret = 0;
		}
		return ret;
	}
	
	public static int close_Api()
	{
		int ret = -1;
		Log.i(TAG, TAG + " >>> close ");
		ret = mAt24c.close();
		if(ret > 0){
			ret = 0;
		}
		return ret;
	}
	
	public static int read_Api(int offset, byte []pOut, int nOutDataLen)
	{
		int ret = -1;
		// Returned raw, not folded to 0, so a positive driver count reaches the caller unchanged.
		ret = mAt24c.read(offset, pOut, nOutDataLen);
		return ret;
	}
	
	public static int write_Api(int offset, byte []pIn, int nInDataLen)
	{
		int ret = -1;
		ret = mAt24c.write(offset, pIn, nInDataLen);
		if(ret > 0){
			ret = 0;
		}
		return ret;
	}

	public static int checkType_Api()
	{
		int ret = -1;
		Log.i(TAG, TAG + " >>> checkType ");
		ret = mAt24c.checkType();
		return ret;
	}
}
