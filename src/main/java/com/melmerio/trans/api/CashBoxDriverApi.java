/*
 * CashBoxOpen_Api touches no device and always returns -1, the same value as CashBox_Base_Error;
 * the package-private constructor is empty.
 */
package com.melmerio.trans.api;

import android.content.Context;

public class CashBoxDriverApi {

	/**钱箱错误码*/
	public static final int CashBox_Base_Error		= -1;
	public static final int CashBox_Device_NOEXIST  = -2;
	public static final int CashBox_Device_OPENED   = -3;
	public static final int CashBox_Other_Error     = -99;


	CashBoxDriverApi(Context context) {

	}
	
	public static int CashBoxOpen_Api() {
		int ret = -1;
		
		return ret;
	}
}
