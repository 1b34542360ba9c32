package com.melmerio.trans.api;

import cn.com.lornelix.Contactless;
import cn.com.lornelix.PosManager;

import com.melmerio.trans.api.constants.PosType;

/**
 * mContactless is created only on model "A90Z". On every other model each method returns -1
 * without touching it.
 */
public class ContactlessApi {
	private static Contactless mContactless;

	static {
		// This runs once at class load. The model check here and in each method must match, or
		// mContactless is null when used.
		if (PosType.model.equals("A90Z")) {
			mContactless = PosManager.create().contactless();
		}
	}

	/**
	 * 将数据写入到安全存储区域
	 * 
	 * @param blockIndex
	 *            数据块索引
	 * @param data
	 *            要写入的数据内容
	 * @param dataLen
	 *            数据内容长度
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int writeSecurityMem_Api(int blockIndex, byte[] data,
			int dataLen) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardWriteSecurityMem(blockIndex, data,
					dataLen);
			// A device result of 1 is mapped to 0 for success; any other value is returned
			// unchanged.
			if (iRet == 1) {
				iRet = 0;
			}
		}
		return iRet;
	}

	/**
	 * 从安全存储区域读取数据
	 * 
	 * @param blockIndex
	 *            数据块索引
	 * @param result
	 *            从安全区域读出来的数据存储在本参数中
	 * @param dataLen
	 *            数据内容长度
	 * @return 返回值int为-1表示设备不支持
	 */
	public static int readSecurityMem_Api(int blockIndex, byte[] result,
			int dataLen) {
		// The device result is returned as is, without the 1-to-0 mapping the write call uses.
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardReadSecurityMem(blockIndex, result,
					dataLen);
		}
		return iRet;
	}

	/**
	 * 开启射频场
	 * 
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int openField_Api() {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twOpenField();
			if (iRet == 1) {
				// Same 1-to-0 mapping as writeSecurityMem_Api.
				return 0;
			}
		}
		return iRet;
	}

	/**
	 * 关闭射频场
	 * 
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int closeField_Api() {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCloseField();
			if (iRet == 1) {
				return 0;
			}
		}
		return iRet;
	}

	/**
	 * A卡方式-寻卡请求
	 * 
	 * @param iccSn
	 *            取得的卡号存储在本参数中
	 * @return 返回值int为-1表示设备不支持
	 */
	public static int cardAReq_Api(byte[] iccSn) {
		// Like the other A-card request calls, this returns the raw device result.
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardAReq(iccSn);
		}
		return iRet;
	}

	/**
	 * A卡方式-唤醒测试卡
	 * 
	 * @param atqa
	 *            应答数据
	 * @return 返回值int为-1表示设备不支持
	 */
	public static int cardAWakeUp_Api(byte[] atqa) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardAWakeUp(atqa);
		}
		return iRet;
	}

	/**
	 * A卡方式-防冲突
	 * 
	 * @param uid
	 *            卡片UID
	 * @param uidLen
	 *            输出参数表示取得的UID实际长度
	 * @return 返回值int为-1表示设备不支持
	 */
	public static int cardAAnticollision_Api(byte[] uid, int[] uidLen) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			// uidLen must have at least one element. Its value is passed in as the starting length
			// and written back after the call.
			Integer len = new Integer(uidLen[0]);
			iRet = mContactless.twCardAAnticollision(uid, len);
			uidLen[0] = len;
		}
		return iRet;
	}

	/**
	 * A卡方式-选择卡片
	 * 
	 * @param sak
	 *            SAK参数
	 * @param ats
	 *            ATS数据
	 * @return 返回值int为-1表示设备不支持
	 */
	public static int cardARats_Api(int sak, byte[] ats) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardARats(sak, ats);
		}
		return iRet;
	}

	/**
	 * A卡方式-PICC停止通信
	 * 
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int cardAPause_Api() {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardAPause();
			if (iRet == 1) {
				return 0;
			}
		}
		return iRet;
	}

	/**
	 * A卡方式-取消选择卡片
	 * 
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int cardADeselect_Api() {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardADeselect();
			if (iRet == 1) {
				return 0;
			}
		}
		return iRet;
	}

	/**
	 * M1方式-Restore操作
	 * 
	 * @param blockNo_iso14443
	 *            M1的block块编号
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int M1Restore_Api(int blockNo_iso14443) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardM1Restore(blockNo_iso14443);
			if (iRet == 1) {
				return 0;
			}
		}
		return iRet;
	}

	/**
	 * M1方式-Transfer操作
	 * 
	 * @param blockNo_iso14443
	 *            M1的block块编号
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int M1Transfer_Api(int blockNo_iso14443) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardM1Transfer(blockNo_iso14443);
			if (iRet == 1) {
				return 0;
			}
		}
		return iRet;
	}

	/**
	 * M1方式-块值加值
	 * 
	 * @param blockNo_iso1443
	 *            M1的block块编号
	 * @param value
	 *            增加的值
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int M1Increment_Api(int blockNo_iso1443, int value) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			// value is passed through unchecked; the device decides what it accepts.
			iRet = mContactless.twCardM1Increment(blockNo_iso1443, value);
			if (iRet == 1) {
				return 0;
			}
		}
		return iRet;
	}

	/**
	 * M1方式-块值减值
	 * 
	 * @param blockNo_iso1443
	 *            M1的block块编号
	 * @param value
	 *            减少的值
	 * @return 返回值int为-1表示设备不支持，为0表示成功，为非0表示失败
	 */
	public static int M1Decrement_Api(int blockNo_iso1443, int value) {
		int iRet = -1;
		if (PosType.model.equals("A90Z")) {
			iRet = mContactless.twCardM1Decrement(blockNo_iso1443, value);
			if (iRet == 1) {
				return 0;
			}
		}
		return iRet;
	}
}
