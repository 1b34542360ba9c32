/*
 * Routes serial-EEPROM calls to AT24CApiBY only when PosType.model equals the one model string it
 * checks, and returns -1 on any other model. The model is tested on every call, so PosType.model
 * must be set first. Callers open, then read or write by offset and length, then close.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.constants.PosType;

public class AT24CApi
{
	//EEPROM Chip Type List
	public static final int AT24C01  = 0X01;
	public static final int AT24C02  = 0X02;
	public static final int AT24C04  = 0X03;
	public static final int AT24C08  = 0X04;
	public static final int AT24C16  = 0X05;
	public static final int AT24C64  = 0X06;
	
	public static int open_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT24CApiBY.open_Api();
		}else{
			return -1;
		}
	}
	
	public static int close_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT24CApiBY.close_Api();
		}else{
			return -1;
		}
	}
	
	public static int read_Api(int offset, byte []pOut, int nOutDataLen)
	{
		if(PosType.model.equals("A90Z")){
			return AT24CApiBY.read_Api(offset, pOut, nOutDataLen);
		}else{
			return -1;
		}
	}
	
	public static int write_Api(int offset, byte []pIn, int nInDataLen)
	{
		if(PosType.model.equals("A90Z")){
			return AT24CApiBY.write_Api(offset, pIn, nInDataLen);
		}else{
			return -1;
		}
	}
	
	public static int checkType_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT24CApiBY.checkType_Api();
		}else{
			return -1;
		}
	}

}
