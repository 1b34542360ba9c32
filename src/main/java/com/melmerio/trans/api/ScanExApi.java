/*
 * Forwards each scanner call straight to the matching native JFun method and returns its result
 * unchanged.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.jni.JFun;
import com.melmerio.utils.CommonConvert;

public class ScanExApi {
	
	public static int ScanOpenEx_Api(){
		return JFun.ScanOpenEx_jni();
	}

	public static int ScanCloseEx_Api(){
		return JFun.ScanCloseEx_jni();
	}

	public static int ScanGetDataEx_Api(byte[] caData,int ilen){
		return JFun.ScanGetDataEx_jni(caData,ilen);
	}

	public static void ScanSetTypeEx_Api(int iType){
		JFun.ScanSetTypeEx_jni(iType);
	}

	public static int ScanBcr39BmpEx_Api(String caData,String caPath){
		// Both strings get a trailing NUL before conversion, so each byte array ends in a zero
		// byte; ScanBcr128BmpEx_Api does the same.
		return JFun.ScanBcr39BmpEx_jni(CommonConvert.StringToBytes(caData + "\0"), CommonConvert.StringToBytes(caPath + "\0"));
	}

	public static int ScanBcr128BmpEx_Api(String caData,String caPath){
		return JFun.ScanBcr128BmpEx_jni(CommonConvert.StringToBytes(caData + "\0"), CommonConvert.StringToBytes(caPath + "\0"));
	}
}
