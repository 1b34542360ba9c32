/*
 * Wraps JFun native screen, LED and font calls one-to-one, and sends a keyboard mute command over
 * the serial link through ExComm.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.jni.JFun;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

public class LcdExApi{
	public static void ScrClsEx_Api()
	{
		JFun.ScrClsEx_jni();
	}
	
	public static void ScrClrLineEx_Api(int nRowStart,int nRowEnd)
	{
		JFun.ScrClrLineEx_jni(nRowStart, nRowEnd);
	}
	
	public static void ScrGrayEx_Api(int nGrayLevel)
	{
		JFun.ScrGrayEx_jni(nGrayLevel);
	}
	
   public static void ScrBackLightEx_Api(int nBackLightLevel)
	{
	  JFun.ScrBackLightEx_jni(nBackLightLevel);
	}
	
	public static void ScrFontSetEx_Api(int nFont)
	{
		JFun.ScrFontSetEx_jni(nFont);
	}
	
	public static void ScrDispEx_Api(int nCol,int nRow,String sDispMsg,int nReserved)
	{
		// The appended "\0" gives the native side a NUL-terminated byte string; ScrDispSetEx_Api
		// does the same for both of its strings.
		JFun.ScrDispEx_jni(nCol, nRow, CommonConvert.StringToBytes(sDispMsg+"\0"), nReserved);
	}
	

	
	public static int LedLightOnEx_Api(int nled_mask)
	{
		return JFun.LedLightOnEx_jni(nled_mask);
	}
	
	public static int LedLightOffEx_Api(int nled_mask)
	{
		return JFun.LedLightOffEx_jni(nled_mask);
	}
	
	public static int ScrDispSetEx_Api(int nFont,String font_str, String font_buf)
	{
		return JFun.ScrDispSetEx_jni(nFont ,CommonConvert.StringToBytes(font_str+"\0") ,CommonConvert.StringToBytes(font_buf+"\0"));
	}

	public static void ScrFrameSetColorEx_Api(int nX,int nY,int nColor)
	{
		JFun.ScrFrameSetColorEx_jni(nX, nY, nColor);
	}

	public static void KBMuteEx_Api(int nFlag)
	{
		byte[] psSendBuf = new byte[32];
		byte[] psRecvBuf = new byte[32];
		byte[]	psRecvLen=new byte[4];
		ByteUtils.memset(psSendBuf,0,psSendBuf.length);
		ByteUtils.memset(psRecvBuf,0,psRecvBuf.length);
		psSendBuf[0] = (byte) nFlag;		
		// 41: mute command of the external serial device
		int ret = ExComm.MakeRs232SendPack(41,psSendBuf,1);
		// The value returned by MakeRs232SendPack is passed straight to Rs232Write, and a nonzero
		// write result returns before any read.
		ret = ExComm.Rs232Write(psSendBuf, ret);
		if(ret != 0)
			return ;
		// Waits for a reply to command 41 with a timeout of 2000. Neither the reply nor a failure
		// code reaches the caller, since the method is void.
		ret = ExComm.Rs232Read(41, psRecvBuf, psRecvLen, 2000);
		if(ret != 0)
			return;
		return ;
	}
	
	
}
