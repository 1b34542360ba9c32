/*
 * Holds one TaxControl created from PosManager on the first setContext call; later setContext
 * calls keep it. Every other method uses that field. Open and close turn a device result of 1 into
 * 0, while both send methods return the device result unchanged.
 */
package com.melmerio.trans.api;

import android.content.Context;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.TaxControl;

class TaxControlApiBY {

	private static TaxControl taxControl;

	public static void setContext( Context mContext){
		if( taxControl==null )taxControl = PosManager.create().taxControl(mContext);
	}
	
	public static int TaxControlOpendev_Api(){
		int iRet = taxControl.TaxControlOpendev();
		if(iRet==1) iRet=0;
		return iRet;
	}
	
	public static int TaxControlClosedev_Api(){
		int iRet = taxControl.TaxControlClosedev();
		if(iRet==1) iRet=0;
		return iRet;
	}

	public static int TaxControlSenddev_Api(byte[] pSendBuf, byte[] pRecBuf){
		return taxControl.TaxControlSenddev(pSendBuf,pRecBuf);
	}

	public static int TaxControlSenddevWithTimeOut_Api(byte[] pSendBuf, byte[] pRecBuf,int nTimeOut){
		return taxControl.TaxControlSenddevWithTimeOut(pSendBuf,pRecBuf,nTimeOut);
	}

}
