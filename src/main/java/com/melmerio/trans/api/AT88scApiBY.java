/*
 * Drives the card through one shared At88scXX handle, turning the driver's success value 1 into 0
 * for most calls and passing other values through. For the 102 card it maps one logical address
 * range onto two areas: offsets 0x00 to 0x3F go to the application area, and 0x40 upward go to the
 * erase-key block at offset minus 0x40. A range that crosses 0x40 is split into two driver calls.
 * The 1608 read and write select the user area from encryptMode first and stop on a negative
 * result.
 */
package com.melmerio.trans.api;

import cn.com.lornelix.At88scXX;
import cn.com.lornelix.PosManager;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.Log;

class AT88scApiBY {

	private static final String TAG = "AT88scApi";

	/*
	 * Error Defination
	 */
	private static final int EPARAM = 241; // incorrect parameter
	/**
	 * Obtained once at class load; only powerOn_Api recreates it when it is null, so powerOn_Api
	 * should run before the other calls.
	 */
	private static At88scXX at88scXX = PosManager.create().at88scXX();

	public static int powerOn_Api() {
		int ret = -1;
		if (at88scXX == null) {
			at88scXX = PosManager.create().at88scXX();
		}
		ret = at88scXX.powerOn();
		// Only exactly 1 becomes 0; any other value, including other positive ones, is returned
		// unchanged.
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int powerDown_Api() {
		int ret = -1;
		ret = at88scXX.powerDown();
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}
	
	public static byte[] icc102ReadMfrsShortCode_Api() {
		byte[] tmp_data = null;
		tmp_data = at88scXX.icc102ReadMfrsShortCode();
		return tmp_data;
	}

	public static byte[] icc102ReadMfrsLoneCode_Api() {
		byte[] tmp_data = null;
		tmp_data = at88scXX.icc102ReadMfrsLoneCode();
		return tmp_data;
	}

	public static int icc102ReadPwdErrorCount_Api() {
		int ret = -1;
		ret = at88scXX.icc102ReadPwdErrorCount();
		return ret;
	}

	public static int icc102ReadCodeProtectedBlock_Api(int codeType, int lenth,
			byte[] outData) {
		int ret = -1;
		ret = at88scXX.icc102ReadCodeProtectedBlock(codeType, lenth, outData);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static byte[] icc102ReadTestBlock_Api() {
		byte[] tmp_data = null;
		tmp_data = at88scXX.icc102ReadTestBlock();
		return tmp_data;
	}

	public static int icc102ReadAppArea_Api(int block_index, int offset,
			int len, byte[] out_data) {
		int ret = -1;
		// Offsets from 0x40 upward address the erase-key block, so offset 0x45 reads from that
		// block at offset 5.
		if (offset > 0x3f){
			ret = at88scXX.icc102ReadEraseKeyBlock(block_index, offset - 0x40,len, out_data);
		}else{
			int endOffset = offset + len;
			// Example: offset 0x3C with len 8 gives endOffset 0x44, so 4 bytes are read from the
			// application area at 0x3C and 4 from the erase-key block at 0, and the second part is
			// copied in after the first.
			if(endOffset > 0x40){	
				byte[] out_data1 = new byte[0x40-offset];
				byte[] out_data2 = new byte[endOffset - 0x40];
				ret = at88scXX.icc102ReadAppArea(block_index, offset, out_data1.length, out_data1);
				ByteUtils.memcpy(out_data, out_data1, out_data1.length);
				int ret1 = at88scXX.icc102ReadEraseKeyBlock(block_index, 0, out_data2.length, out_data2);
				ByteUtils.memcpy(out_data, out_data1.length, out_data2, 0, out_data2.length);
				// The first negative result is reported; if both reads are non-negative, the
				// combined result is 0.
				if (ret < 0 || ret1 < 0){
					ret = ret < 0 ? ret : ret1;
				}else{
					ret = 0;
				}
			}else{
				ret = at88scXX.icc102ReadAppArea(block_index, offset, len, out_data);
			}
			
		}
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc102WriteCardMfrsData_Api(byte[] in_data) {
		int ret = -1;
		// Manufacturer data longer than 8 bytes is refused with -1 before the driver is called.
		if (in_data.length > 8) {
			return ret;
		}
		ret = at88scXX.icc102WriteCardMfrsData(in_data);
		Log.writeLog("tracer"+ret);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc102WriteTestBlock_Api(byte[] block_data) {
		int ret = -1;
		// A test block longer than 2 bytes is refused with -1.
		if (block_data.length > 2) {
			return ret;
		}
		ret = at88scXX.icc102WriteTestBlock(block_data);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc102WriteCodeProtectedBlock_Api(int codeType, int len,
			byte[] in_data) {
		int ret = -1;
		// Both the declared len and the array's own length are capped at 8.
		if (len > 8 || in_data.length > 8) {
			return ret;
		}
		ret = at88scXX.icc102WriteCodeProtectedBlock(codeType, len, in_data);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc102WriteAppArea_Api(byte block_index, byte offset,
			byte[] in_data) {
		int ret = -1;
		if (offset > 0x3f){
			ret = at88scXX.icc102WriteAppEraseKeyBlock(block_index, (byte)(offset - 0x40), in_data);
		}else{
			int endOffset = offset + in_data.length;
			// Example: offset 0x3E with 5 bytes gives endOffset 0x43, so 2 bytes go to the
			// application area at 0x3E and the other 3 go to the erase-key block at 0.
			if(endOffset > 0x40){	
				byte[] in_data1 = new byte[0x40 - offset];
				byte[] in_data2 = new byte[endOffset - 0x40];
				ByteUtils.memcpy(in_data1, in_data, in_data1.length);
				ret = at88scXX.icc102WriteAppArea(block_index, offset, in_data1);
				ByteUtils.memcpy(in_data2, 0, in_data, in_data1.length, in_data2.length);
				int ret1 = at88scXX.icc102WriteAppEraseKeyBlock(block_index, (byte)0, in_data2);	
				// Unlike the split read, any result other than 1 counts as failure here, and the
				// application-area result is reported first.
				if (ret != 1 || ret1 != 1){
					ret =  ret != 1 ? ret : ret1;
				}else{
					ret = 0;
				}
			}else{
				ret = at88scXX.icc102WriteAppArea(block_index, offset, in_data);
			}		
		}
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc102VerifyPwd_Api(byte[] in_data) {
		int ret = -1;
		ret = at88scXX.icc102VerifyPwd(in_data);
		Log.writeLog("tracerzzzzzzzz");
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc102UpdatePwd_Api(byte[] in_data) {
		int ret = -1;
		ret = at88scXX.icc102UpdatePwd(in_data);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc102CheckCardType_Api(byte[] type_data) {
		int ret = -1;
		ret = at88scXX.icc102CheckCardType(type_data);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int GetEzKey_Api(int keyType, int keyLen, byte[] key) {
		int ret = -1;
		ret = at88scXX.icc102ReadEraseKeyBlock(keyType, 0, keyLen, key);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int Verify102EzKey_Api(int keyType, int keyLen, byte[] key) {
		int ret = -1;
		// A null key is rejected with -241 before the key type is checked.
		if (key == null) {
			return -EPARAM;
		}

		// keyType 1 compares against 6 stored bytes and keyType 2 against 4; any other type gives
		// -241.
		int verifyLen = 4;
		if (keyType == 1) {
			if (keyLen < 1 || keyLen > 6) {
				return ret;
			}
			verifyLen = 6;
		} else if (keyType == 2) {
			if (keyLen < 1 || keyLen > 4) {
				return ret;
			}
			verifyLen = 4;
		} else {
			return -EPARAM;
		}

		byte[] getKey = new byte[verifyLen];

		// Always reads the full verifyLen bytes from offset 0 but compares only the first keyLen;
		// e.g. keyType 1 with keyLen 3 matches when the first 3 of the 6 stored bytes equal key.
		ret = at88scXX.icc102ReadEraseKeyBlock(keyType, 0, verifyLen, getKey);
		if (ret < 0) {
			return ret;
		}
		if (ret > 0) {
			ret = 0;
		}

		// This comparison runs only when the read above did not fail.
		int same = ByteUtils.memcmp(getKey, key, keyLen);
		Log.WriteApiLog.i(TAG, "--->same = " + same);
		Log.WriteApiLog.i(TAG, "--->inKey len = " + key.length
				+ " \n,<--getKey len = " + getKey.length);
		if (same == 0) {
			return 0;
		} else {
			return ret == 0 ? -1 : ret; // a good read set ret to 0: the mismatch is the failure
		}
	}
	
	public static int EarseEzData_Api(int mKeyType,int mOffSet,int mDelLen){
		
		int endOffset;
		int ret = 0;
		// The range is filled with 0xFF, so an erase writes 0xFF bytes over the target range.
		byte[] mInputData = new byte[mDelLen];
		ByteUtils.memset(mInputData, 0xFF, mDelLen);
		
		if(mOffSet < 0x40){
			
			endOffset = mDelLen + mOffSet;
			
			// Example: mOffSet 0x3A with mDelLen 10 gives endOffset 0x44, so 6 bytes go to the
			// application area at 0x3A, then mOffSet becomes 0x40 and 4 bytes go to the erase-key
			// block at 0.
			if(endOffset <= 0x40){
				ret = at88scXX.icc102WriteAppArea((byte)mKeyType, (byte)mOffSet, mInputData);
				// A failed first write returns at once, before the erase-key block is touched.
				if(ret != 1){
					android.util.Log.e("AT88scApi", "EarseEzData_Api --> icc102WriteAppArea 1 ret = " + ret);
					return ret;
				}
			}else{
				byte mInputData1[] = new byte[0x40-mOffSet];
				ByteUtils.memset(mInputData1, 0xFF, mInputData1.length);				
				ret = at88scXX.icc102WriteAppArea((byte)mKeyType, (byte)mOffSet, mInputData1);
				if(ret != 1){
					android.util.Log.e("AT88scApi", "EarseEzData_Api --> icc102WriteAppArea 2 ret = " + ret);
					return ret;
				}else{
					mOffSet = 0x40;
				}
			
				byte[] mInputData2 = new byte[endOffset-mOffSet];
				ByteUtils.memset(mInputData2, 0xFF, mInputData2.length);			
				ret = at88scXX.icc102WriteAppEraseKeyBlock((byte)mKeyType, (byte)(0x00), mInputData2);
			}
			
		}else if(mOffSet >= 0x40){
			
			// Offsets from 0x40 upward map to the erase-key block at mOffSet minus 0x40.
			ret = at88scXX.icc102WriteAppEraseKeyBlock((byte)mKeyType, (byte)(mOffSet - 0x40), mInputData);
			
		}else{
			ret = -1;
		}
		
		
		if (ret == 1) {
			ret = 0;
		}
		return ret;
		
	}

	public static int icc102ReadErrorCountBlock_Api(byte[] out_data) {
		int ret = -1;
		// The error-count buffer must be exactly 2 bytes; otherwise -241 is returned.
		if (out_data == null || out_data.length != 2) {
			return -EPARAM;
		}
		ret = at88scXX.icc102ReadErrorCountBlock(out_data);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc1608Read_Api(byte encryptMode, byte address,
			byte[] out_data) {
		int ret = 0;
		// A failed area selection is returned before the read. The read's raw result is
		// returned without normalising.
		ret = at88scXX.icc1608SelectUserArea(encryptMode);
		if (ret < 0) {
			return ret;
		}
		ret = at88scXX.icc1608Read((byte) 0xB1, address, out_data);
		return ret;
	}

	private static int icc1608ReadAuthority(byte block_index, Byte authority) {
		int ret = -1;
		ret = at88scXX.icc1608ReadAuthority(block_index, authority);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc1608Write(byte encryptMode, byte address,
			byte[] in_data) {
		int ret = -1;
		// Follows the same select-then-access order as icc1608Read_Api, but here a write result of
		// 1 is turned into 0.
		ret = at88scXX.icc1608SelectUserArea(encryptMode);
		if (ret < 0) {
			return ret;
		}
		ret = at88scXX.icc1608Write((byte) 0xB0, address, in_data);
		if (ret == 1) {
			ret = 0;
		}

		return ret;
	}

	public static int Get1608ConfigZoneData(int offset, int inLen,
			byte[] outCont) {
		int ret = -1;
		int len = 0;

		if (outCont == null) {
			return -EPARAM;
		}

		// Reads inLen bytes into a scratch buffer and takes the driver's non-negative result as
		// the byte count; e.g. a result of 8 with a 4-byte outCont copies 4 bytes and returns 4.
		byte[] outdata = new byte[inLen];
		ret = at88scXX.icc1608Read((byte) 0xB5, (byte) offset, outdata);
		if (ret < 0) {
			return ret;
		}
		len = ret;

		if (outCont.length < len) {
			len = outCont.length;
		}
		ByteUtils.memcpy(outCont, outdata, len);
		return len;
	}

	public static int icc1608VerifyKey_Api(byte keyType, byte[] in_key,
			byte block_index) {
		int ret = -1;
		Byte authority = new Byte((byte) 0);
		at88scXX.icc1608ReadAuthority(block_index, authority);

		// The key index passed on is bits 2 to 4 of the authority value; e.g. 0x14 gives (0x14 >>
		// 2) & 0x07 = 5.
		block_index = (byte) ((authority >> 2) & 0x07);
		ret = at88scXX.icc1608VerifyKey(keyType, in_key, block_index);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc1608SelectUserArea_Api(byte byteArea) {
		int ret = -1;
		ret = at88scXX.icc1608SelectUserArea(byteArea);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc1608Certify_Api() {
		int ret = -1;
		ret = at88scXX.icc1608Certify();
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}

	public static int icc1608CheckCardType_Api(byte[] type_data) {
		int ret = -1;
		ret = at88scXX.icc1608CheckCardType(type_data);
		if (ret == 1) {
			ret = 0;
		}
		return ret;
	}
}
