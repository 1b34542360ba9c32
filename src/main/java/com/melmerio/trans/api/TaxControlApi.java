/*
 * Dispatches tax-control calls by device model. Only "A90Z" is forwarded, to TaxControlApiBY. For
 * "A90S" and any other model, setContext does nothing and the other methods return -1. setContext
 * has to run first on A90Z so the forwarded calls find their device object.
 */
package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.PosType;

public class TaxControlApi {
	
	public static void setContext( Context mContext){
		if(PosType.model.equals("A90Z")){
			TaxControlApiBY.setContext(mContext);
		}else if(PosType.model.equals("A90S")){

		}
	}
	
	public static int TaxControlOpendev_Api(){
		// Stays -1 unless the A90Z branch replaces it with the device result.
		int iRet = -1;
		if(PosType.model.equals("A90Z")){
			iRet = TaxControlApiBY.TaxControlOpendev_Api();
		}else if(PosType.model.equals("A90S")){

		}
		return iRet;
	}
	
	public static int TaxControlClosedev_Api(){
		int iRet = -1;
		if(PosType.model.equals("A90Z")){
			iRet = TaxControlApiBY.TaxControlClosedev_Api();
		}else if(PosType.model.equals("A90S")){

		}
		return iRet;
	}

	public static int TaxControlSenddev_Api(byte[] pSendBuf, byte[] pRecBuf){
		int iRet = -1;
		if(PosType.model.equals("A90Z")){
			iRet = TaxControlApiBY.TaxControlSenddev_Api(pSendBuf,pRecBuf);
		}else if(PosType.model.equals("A90S")){

		}
		return iRet;
	}

	public static int TaxControlSenddevWithTimeOut_Api(byte[] pSendBuf, byte[] pRecBuf,int nTimeOut){
		int iRet = -1;
		if(PosType.model.equals("A90Z")){
			iRet = TaxControlApiBY.TaxControlSenddevWithTimeOut_Api(pSendBuf,pRecBuf,nTimeOut);
		}else if(PosType.model.equals("A90S")){

		}
		return iRet;
	}

}
