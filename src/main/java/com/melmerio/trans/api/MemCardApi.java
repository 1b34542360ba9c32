/*
 * Wraps the platform's SLE4442 and SLE4428 memory-card drivers behind static methods that turn
 * driver results into small integer status codes, with 0 meaning success and a nonzero value
 * meaning failure. Both driver objects are created once when the class loads, and every call
 * shares them. The wrappers keep no record of whether a card is open, so callers must follow open,
 * then read, write or verify, then close. Only the remaining-tries query passes a driver value
 * through unchanged.
 */
package com.melmerio.trans.api;

import android.util.Log;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.SLE4428;
import cn.com.lornelix.SLE4442;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

public class MemCardApi {
	private static final String TAG="MemCardApi";
	/**
	 * Shared driver handles, created once when the class is first used and reused by every SLE4442
	 * and SLE4428 method.
	 */
	private static SLE4442          sle4442 = PosManager.create().sle4442();
	private static SLE4428          sle4428 = PosManager.create().sle4428();

	/**
	 * Returns 1 for bad arguments (vol outside 1..3, or atr null or shorter than 4) before
	 * touching the card, 2 when the driver's open does not report 1, and 3 when reading the ATR
	 * fails.
	 */
	public static int sle4442Open_Api(int vol, byte[] atr){
		final byte[] atrHex = new byte[4];
		Log.i(TAG, "sle4442 open vol="+vol +"  atr.len="+(atr == null ? 0 : atr.length));
		if(vol<1 || vol>3 || atr == null || atr.length < 4)
			return 1;
		int ret = sle4442.open();
		if (ret != 1) {
			Log.e(TAG, "sle4442 open "+ret);
			return 2;
		}

		ret = sle4442.getATR(atrHex, 4);
		if (ret < 0) {
			Log.e(TAG, "sle4442 getATR "+ret);
			// Closes the card again so that a failed ATR read does not leave it open.
			sle4442.close();
			return 3;
		}
		// Only the first 4 bytes of atr are filled, so a longer buffer keeps its trailing
		// contents.
		ByteUtils.memcpy(atr, atrHex, 4);
		Log.i(TAG, "open success");
		return 0;
	}
	/**
	 * Always returns 0; the driver's close result is only logged.
	 */
	public static int sle4442Close_Api(){
		int ret;
		ret = sle4442.close();
		Log.i(TAG, "sle4442 close ret="+ret);
		return 0;
	}
	/**
	 * Success means the driver returned exactly bytLen; asking for 16 bytes and getting 12 gives
	 * 1. The address is logged with & 0xFF, so 0x80 prints as 128, not -128.
	 */
	public static  int sle4442Read_Api( byte ctrlWord, byte bytAddress ,  byte[] pbDatas ,  int bytLen ){
		Log.i(TAG, "sle4442 Read ctrl="+CommonConvert.byte2HexString(ctrlWord)+"  addr="+(bytAddress&0xFF) +"  readLen="+bytLen);
		int ret = sle4442.read(ctrlWord, bytAddress, pbDatas, bytLen);
		if (ret != bytLen){
			Log.e(TAG, "sle4442 Read ret="+ret);
			return 1;
		}
		Log.i(TAG, "read success");
		return 0;
	}
	public static  int sle4442Write_Api( byte ctrlWord, byte bytAddress ,  byte[] pbDatas, int bytLen){
		Log.i(TAG, "sle4442 Write ctrl="+CommonConvert.byte2HexString(ctrlWord)+"  addr="+(bytAddress&0xFF) +"  writeLen="+bytLen);
		// Unlike read, write success is the driver returning 1, not a byte count.
		int wirte = sle4442.wirte(ctrlWord, bytAddress, pbDatas, bytLen);
		if (wirte != 1){
			Log.e(TAG, "sle4442 Write ret="+wirte);
			return 1;
		}
		Log.i(TAG, "write success");
		return 0;
	}
	/**
	 * Only the first 3 bytes of pbCodes are copied into a fresh array, so a longer buffer is
	 * accepted.
	 */
	public static  int sle4442Verify_Api( byte[] pbCodes ){
		byte[] codes = new byte[3];
		if(pbCodes == null || pbCodes.length < 3)
			return 1;
		ByteUtils.memcpy(codes, pbCodes, 3);
		int ret = sle4442.verifyKey(codes);
		if (ret != 1) {
			Log.e(TAG, "sle4442 verifykey ret="+ret);
			return 1;
		}
		return 0;
	}
	public static  int sle4442RemainCheckTime_Api(){

		int remainchecktime= sle4442.remainCheckTime();
		Log.i(TAG, "sle4442 remainchecktime = "+ remainchecktime);
		return remainchecktime;
	}
	/**
	 * Returns 1 when either code array is null or shorter than 3, and 2 when the driver rejects
	 * the change.
	 */
	public static int sle4442ModifyKey_Api(byte[] pbOldCodes, byte[] pbNewCodes){
		byte[] oldcodes = new byte[3];
		byte[] newcodes = new byte[3];
		if(pbOldCodes == null || pbOldCodes.length < 3 || pbNewCodes ==null || pbNewCodes.length < 3)
			return 1;
		ByteUtils.memcpy(oldcodes, pbOldCodes, 3);
		ByteUtils.memcpy(newcodes, pbNewCodes, 3);

		int modifyKey = sle4442.modifyKey(oldcodes, newcodes);
		if (modifyKey != 1) {
			Log.i(TAG, "sle4442 modifyKey = "+modifyKey);
			return 2;
		}
		return 0;
	}
	//SLE4428
	public static int sle4428Open_Api(int vol,byte[] atr){
		Log.i(TAG, "sle4428 open vol="+vol +"  atr.len="+(atr == null ? 0 : atr.length));
		if(vol<1 || vol>3 || atr == null || atr.length < 4)
			return 1;
		int ret = sle4428.powerOn();
		if (ret != 1) {
			Log.e(TAG, "sle4428 open "+ret);
			return 2;
		}
		Log.i(TAG, "open success");
		return 0;
	}
	/**
	 * Always returns 0, whatever the power-down result.
	 */
	public static int sle4428Close_Api(){
		int powerdown = sle4428.powerDown();
		Log.i(TAG, "sle4428 close "+powerdown);
		return 0;
	}

	/**
	 * As with SLE4442 read, success requires the returned count to equal len.
	 */
	public static int sle4428ReadNoProtect_Api(int address,byte[] data,int len){
		int ret = sle4428.readNoProtect(address, data, len);
		if(ret != len){
			Log.e(TAG, "sle4428 readNoProtect Ret="+ret);
			return 1;
		}
		return 0;
	}
	public static int sle4428WriteNoProtect_Api(int address,byte[] data,int len){
		int ret = sle4428.writeNoProtect(address, data, len);
		if(ret != 1){
			Log.e(TAG, "sle4428 writeNoProtect Ret="+ret);
			return 1;
		}
		return 0;
	}
	/**
	 * bpc is passed to the driver unchanged, and success is a driver result of 1.
	 */
	public static int sle4428WriteAndCompareProtect_Api(int address,byte[] data,int len,byte bpc){
		int ret = sle4428.writeAndCompareProtect(address, data, len, bpc);
		if(ret != 1){
			Log.e(TAG, "sle4428 writeAndCompareProtect Ret="+ret);
			return 1;
		}
		return 0;
	}
	public static int sle4428VerifyKey_Api(byte ctrlWord,byte bytAddress){
		int ret = sle4428.verifyKey(ctrlWord, bytAddress);
		if(ret != 1){
			Log.e(TAG, "sle4428 verifyKey Ret="+ret);
			return 1;
		}
		return 0;
	}


}
