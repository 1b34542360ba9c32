/*
 * Wraps one contactless reader object, obtained once from PosManager, in static methods that turn
 * the driver's return codes into small numeric result codes. The usual call order is PiccOpen_Api
 * to set openFlag, PiccCheck_Api to find a card and fill its type bytes and serial number, then
 * APDU exchange through PiccIsoCommand_Api or SidCardCommand_Api, or M1 block operations, and
 * finally PiccHalt_Api or PiccClose_Api. openFlag gates most methods, but the NTAG, card-emulation
 * and PiccIsoCommand_Api(int, ...) methods call the driver without checking it. The last search
 * mode sets mAutoFlag, which decides whether an ISO command follows 61xx/6Cxx status words, and
 * atsbytes keeps the attachTarget reply for getAtrData.
 */
package com.melmerio.trans.api;

import android.os.Bundle;

import cn.com.lornelix.Contactless;
import cn.com.lornelix.PosManager;

import com.melmerio.trans.api.jni.C;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

class PiccApiBY {
	private static final String TAG = "PICCAPIBY";
	private static byte[] TempSerialNo = new byte[64];
	/**
	 * Created once in the static block below and shared by every method; nothing here replaces it.
	 */
	private static Contactless mPicc = null;
	/**
	 * 1 after a successful PiccOpen_Api and 0 after a failed open or PiccClose_Api; most methods
	 * return an error code while it is 0.
	 */
	private static int openFlag = 0;
	private static int searchFlag = 0;
	/**
	 * Set to 1 only by search mode 0 and to 0 only by modes 73/105; any other mode keeps the
	 * previous value. It switches on the GET RESPONSE / Le retry loop in PiccIsoCommand_Api.
	 */
	private static int mAutoFlag = 0;
	/**
	 * Holds the bytes attachTarget returned during the last check of modes 1 to 3. Each check and
	 * PiccRemove_Api reset it to null, and getAtrData reads it.
	 */
	private static byte[] atsbytes = null;
	
	static {
		mPicc = PosManager.create().contactless();
	}

	/**
	 * Keeps the low two bits of the last command's first byte, which become the first byte of a
	 * generated GET RESPONSE command.
	 */
	static byte g_autosend = 0;

	/**
	 * 打开天线，进寻卡状态
	 *
	 * @return 0:成功, 1:打开失败
	 */
	public static int PiccOpen_Api() {
		int Ret = mPicc.open(mPicc.mCallback);
		Log.WriteApiLog.e(TAG, "PICCAPIBY ---mPicc.open--- Ret = " + Ret);
		// A return of -112 counts as success, the same as any non-negative value.
		if (Ret < 0 && Ret != -112) {
			openFlag = 0;
			Log.WriteApiLog.e(TAG, "PICCAPIBY ---mPicc.open--- Ret = " + Ret);
			return 1;
		}
		openFlag = 1;
		return 0;
	}

	/**
	 * 关闭天线
	 *
	 * @return 恒等于0
	 */
	public static int PiccClose_Api() {
		// Closing while not open does nothing and still returns 0.
		if (openFlag == 0) {
			return 0;
		}

		mPicc.close(0);
		openFlag = 0;

		return 0;
	}

	/**
	 * 寻卡
	 *
	 * @param searchcardmode
	 *            寻卡模式
	 * @param cardTypeCS
	 *            寻到卡片的卡类型 信息
	 * @param cardTypePro
	 *            非接触式IC卡的卡序列号 (长度+内容)
	 * @return <li>0:找到非接卡</li><li>1:输入参数非法</li>
	 *         <li>2:PICC未打开</li> <li>3:寻卡超时</li>
	 *         <li>255:未寻到卡或其它错误</li>
	 */
	public static int PiccCheck_Api(int searchcardmode, byte[] cardTypeCS, byte[] cardTypePro) {
		SystemApi.Delay_Api(50);
		int CardModle = 0;
		atsbytes = null;
		// Maps the caller's mode to the driver's detection mode. Each group accepts a digit code
		// and an upper- and lower-case ASCII letter code, so 1, 65 ('A') and 97 ('a') all give
		// driver mode 2.
		switch (searchcardmode) {
		case 0:
			CardModle = 1;
			mAutoFlag = 1;
			break;
		case 1:
		case 65:
		case 97:
			CardModle = 2;
			break;
		case 2:
		case 66:
		case 98:
			CardModle = 3;
			break;
		case 3:
		case 77:
		case 109:
			CardModle = 4;
			break;
		case 4:
		case 85:
		case 117:
			CardModle = 6;
			break;
		case 73:
		case 105:
			CardModle = 5;
			mAutoFlag = 0;
			break;
		case 70:
		case 102:
			// Modes 70/102 call cardDetect with 99 and return at once, so they skip the null and
			// open checks below. They write 0x46 0x46 into cardTypeCS and return 0 only when the
			// detect result is positive and intSn equals 0x43; otherwise they return 0xff.
			Integer intSn = new Integer(0);
			int ret = mPicc.cardDetect(99, intSn, cardTypePro);
			android.util.Log.d(TAG, "PiccCheck_Api: " + ret + intSn);
			if (ret > 0 && intSn == 0x43) {
				cardTypeCS[0] = (byte) 0x46;
				cardTypeCS[1] = (byte) 0x46;
				return 0;
			} else
				return 0xff;
		default:
			return 1;
		}

		// The parameters are checked after the switch, so an unknown mode returns 1 before any
		// buffer is checked.
		if ((cardTypeCS == null) || (cardTypePro == null)) {
			return 1;
		}

		if (openFlag == 0) {
			return 2;
		}

		int queryPresence = mPicc.queryPresence(CardModle);
		// Every result except -61533 is logged.
		if (queryPresence != -61533) {
			Log.WriteApiLog.i(TAG, "PICCAPIBY" + "PiccCheck_Api, queryPresence mode=" + CardModle + " Ret = " + queryPresence);
		}
		// A positive result is a card type, which is mapped to two bytes. A type outside 1, 2, 3,
		// 4, 5 and 7 leaves cardTypeCS untouched, yet the method still returns 0.
		if (queryPresence > 0) {
			if (queryPresence == 0x01) {
				cardTypeCS[0] = (byte) 0x41;
				cardTypeCS[1] = (byte) 0x43;
			} else if (queryPresence == 0x02) {
				cardTypeCS[0] = (byte) 0x42;
				cardTypeCS[1] = (byte) 0x43;
			} else if (queryPresence == 0x03) {
				cardTypeCS[0] = (byte) 0x41;
				cardTypeCS[1] = (byte) 0x4D;
			} else if (queryPresence == 0x04) {
				cardTypeCS[0] = (byte) 0x37;
				cardTypeCS[1] = (byte) 0x4D;
			} else if (queryPresence == 0x07) {
				cardTypeCS[0] = (byte) 0x38;
				cardTypeCS[1] = (byte) 0x55;
			} else if (queryPresence == 0x05) {
				cardTypeCS[0] = (byte) 0x46;
				cardTypeCS[1] = (byte) 0x46;
			}

			if (CardModle == 1 || CardModle == 2 || CardModle == 3) {
				// attachTarget writes into cardTypePro, and its first size bytes are copied to
				// atsbytes before the serial number below overwrites the same buffer.
				int size = mPicc.attachTarget(0, cardTypePro);
				if (size > 0) {
					atsbytes = new byte[size];
					ByteUtils.memcpy(atsbytes, 0, cardTypePro, 0, atsbytes.length);
				}
				if (size < 0)
					Log.WriteApiLog.e(TAG, "PICCAPIBY ---mPicc.attachTarget--- Ret=" + size);
			} else if (CardModle == 5) {
				// In mode 5 a 5-byte command with Le 8 goes through SidCardCommand_Api, and the
				// reply minus its two status bytes is stored length-prefixed. For example,
				// sizerecv 10 gives cardTypePro[0] = 8 and the data in bytes 1 to 8. mAutoFlag is
				// 0 in this mode, so no GET RESPONSE follows.
				byte[] PICCCmd8050 = new byte[] { 0x00, 0x36, 0x00, 0x00, 0x08 };
				byte[] PiccRet8050 = new byte[32];
				int sizerecv = SidCardCommand_Api(PICCCmd8050, PICCCmd8050.length, PiccRet8050);
				if (sizerecv > 2) {
					cardTypePro[0] = (byte) (sizerecv - 2);
					ByteUtils.memcpy(cardTypePro, 1, PiccRet8050, 0, sizerecv - 2);
				}
			}

			// In mode 5 the serial number comes from the command above
			if (CardModle != 5) {
				byte[] SerialNo = mPicc.getSerialNo();
				if (SerialNo != null) {
					// Serial number stored as one length byte followed by the bytes.
					cardTypePro[0] = (byte) SerialNo.length;
					ByteUtils.memcpy(cardTypePro, 1, SerialNo, 0, SerialNo.length);
				}

				Log.WriteApiLog.d(TAG , " ---mPicc.SerialNo--- "+CommonConvert.bytes2HexString(cardTypePro));
			}
			return 0;
		}

		// -61532 maps to timeout (3); every other non-positive result maps to 255.
		if (queryPresence == -61532)
			return 3;
		else
			return 255;

	}

	/**
	 * 发送ISO7816指令进行非接交易
	 *
	 * @param channel
	 *            暂无意义
	 * @param cApdu
	 *            数据长度+数据内容
	 * @param cApduLen
	 *            cApdu的数据长度
	 * @param rApdu
	 *            应答报文
	 * @return rapdu长度
	 */
	public static int PiccIsoCommand_Api(int channel, byte[] cApdu, int cApduLen, byte[] rApdu) {
		/** 删除无用的字节 **/
		cApdu = ByteUtils.subBytes(cApdu, 0, cApduLen);
		// The driver's result is returned as is, with no open check.
		return mPicc.transmit(channel, cApdu, rApdu);
	}

	/**
	 * 发送ISO7816指令进行非接交易
	 *
	 * @param apduSend
	 *            组装的intput类
	 * @param apduResp
	 *            输出的自定义output类
	 */
	public static void PiccIsoCommand_Api(ApduSend apduSend, ApduResp apduResp) {
		if ((apduSend == null) || (apduResp == null)) {
			return;
		}

		if (openFlag == 0) {
			return;
		}

		// Only the upper nibble of the first command byte is tested; for 0x0, 0x8, 0x9 and 0xA its
		// low two bits are kept for GET RESPONSE, and any other value uses 0.
		int P1P2 = apduSend.Command[0] & 0xF0;

		if (!(P1P2 == 0 || P1P2 == 0x80 || P1P2 == 0x90 || P1P2 == 0xA0)) {
			g_autosend = 0;
		} else {
			g_autosend = (byte) (apduSend.Command[0] & 3);
		}

		// Each pass builds the frame as four header bytes, a 2-byte Lc, the Lc data bytes and a
		// 2-byte Le. With Lc = 3 the data starts at offset 6, count becomes 9, and the frame is 11
		// bytes.
		while (true) {
			byte[] srcdata = new byte[1024];
			byte[] sendlc = new byte[2];
			ByteUtils.memcpy(srcdata, 0, apduSend.Command, 0, 4);
			C.short2lArry(sendlc, apduSend.Lc);
			ByteUtils.memcpy(srcdata, 4, sendlc, 0, 2);
			int count = 6;
			if (apduSend.Lc > 0) {
				ByteUtils.memcpy(srcdata, 6, apduSend.DataIn, 0, apduSend.Lc);
				count += apduSend.Lc;
			}
			C.short2lArry(sendlc, apduSend.Le);
			ByteUtils.memcpy(srcdata, count, sendlc, 0, 2);
			byte[] Cmd = ByteUtils.subBytes(srcdata, 0, count + 2);
			byte[] destdata = new byte[1024];
			int Ret = mPicc.transmit(0, Cmd, destdata);
			// A reply of two bytes or fewer cannot hold the length field plus status, so it is
			// marked failed with -86.
			if (Ret <= 2) {
				apduResp.readCardDataOk = -86;
				return;
			} else {
				// The reply is read as a 2-byte length, then the data, then SW1 and SW2. The
				// bounds test keeps both status bytes inside destdata and the data inside dataOut.
				apduResp.lenOut = C.lArry2short(destdata);
				if (apduResp.lenOut < 0 || apduResp.lenOut + 4 > destdata.length
						|| apduResp.lenOut > apduResp.dataOut.length) {
					apduResp.readCardDataOk = -86;
					return;
				}
				apduResp.readCardDataOk = 1;
				ByteUtils.memcpy(apduResp.dataOut, 0, destdata, 2, apduResp.lenOut);
				apduResp.sWA = destdata[apduResp.lenOut + 2];
				apduResp.sWB = destdata[apduResp.lenOut + 3];

				// With mAutoFlag set, a 61xx reply rewrites apduSend in place into GET RESPONSE
				// (INS C0, no data, Le = SW2) and loops. A 6Cxx reply resends the same command
				// with Le = SW2, and any other status ends the loop. apduResp keeps only the final
				// reply, and the caller's apduSend stays modified.
				if (mAutoFlag != 0) {
					if (apduResp.sWA == 0x61) {
						apduSend.Command[0] = g_autosend;
						apduSend.Command[1] = (byte) 0xC0;
						apduSend.Command[2] = (byte) 0;
						apduSend.Command[3] = (byte) 0;
						apduSend.Lc = (byte) 0;
						apduSend.Le = (short) C.u8(apduResp.sWB);
					} else if (apduResp.sWA == (byte) 0x6c) {
						apduSend.Le = (short) C.u8(apduResp.sWB);
					} else {
						break;
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * 对未知类型的卡片进行移除操作,在{@link #PiccCheck_Api} 与{@link #PiccIsoCommand_Api} 中使用
	 *
	 * @return 错误码, <li>0: 成功</li>
	 * <li>1:未开通天线</li>
	 * <li>2:卡片未移除</li>
	 */
	public static int PiccRemove_Api() {
		if (openFlag == 0) {
			return 1;
		}
		// Card presence is always queried with driver mode 1, whatever mode found the card.
		atsbytes = null;
		int Ret = mPicc.queryPresence(1);
		Log.writeApiLog("PICCAPIBY ---PiccRemove_Api---"+Ret);
		if (Ret > 0) {
			return 2;
		}

		return 0;
	}

	/**
	 * M1卡品驗证秘钥
	 *
	 * @param keytype
	 *            验证的Key类型 'A'/'a': MIFARE 1 用户密钥A, 'B'/'b': MIFARE 1 用户密钥B
	 * @param blockno
	 *            验证的Block号
	 * @param key
	 *            卡片密码
	 * @return 错误码 <li>0: 成功</li>
	 * <li>-1:Key类型非法</li> <li>-2:协议错误</li>
	 * <li>-3:Block号非法</li> <li>-4:未打开天线或验证失败</li>
	 */
	public static int M1Authority_Api(int keytype, int blockno, byte[] key) {
		int mode = 0;
		if ((keytype == 'A') || (keytype == 'a')) {
			mode = 0;
		} else if ((keytype == 'B') || (keytype == 'b')) {
			mode = 1;
		} else {
			return -1;
		}

		// Block numbers 0 to 63 are accepted; anything else returns before the open check.
		if ((blockno < 0) || (blockno > 63)) {
			return -3;
		}
		if (openFlag == 0) {
			return -4;
		}

		// The key is cut to six bytes, or zero-padded when shorter.
		byte[] keybuf = new byte[6];
		int passlen = key.length > 6 ? 6 : key.length;

		ByteUtils.memcpy(keybuf, key, passlen);

		// The driver returns 1 for success; -413 maps to protocol error and every other value to
		// -4.
		int Ret = mPicc.verifyKey(blockno, mode, keybuf);
		if (Ret == 1) {
			return 0;
		}
		if (Ret == -413) {
			return -2;
		}
		Log.writeApiLog("PICCAPIBY ---M1Authority_Api="+Ret);
		return -4;
	}

	/**
	 * 读M1卡片的指定块
	 *
	 * @param blockno
	 *            卡片的Block号
	 * @param blockdata
	 *            卡片指定块读出的数据,必须为16字节
	 * @return 错误码 <li>0: 成功</li> <li>1:协议错误</li>
	 *         <li>2:输入参数非法</li> <li>3:超时或没读到卡片</li>
	 */
	public static int M1ReadBlock_Api(int blockno, byte[] blockdata) {
		if (openFlag == 0) {
			return 3;
		}

		if ((blockno < 0) || (blockno > 63)) {
			return 2;
		}

		// The open check comes before the block range check here, unlike M1Authority_Api.
		int Ret = mPicc.readBlock(blockno, blockdata);
		if (Ret == 1) {
			return 0;
		} else if (Ret == -413) {
			return 1;
		}

		Log.writeApiLog("PICCAPIBY ---M1ReadBlock_Api="+Ret);
		return 3;
	}

	/**
	 * 写M1卡片的指定块
	 *
	 * @param blockno
	 *            卡片的Block号
	 * @param blockdata
	 *            将写入卡片指定块的数据
	 * @return 错误码 <li>0: 成功</li> <li>1:协议错误</li>
	 *         <li>2:输入参数非法</li> <li>3:超时或没读到卡片</li>
	 */
	public static int M1WriteBlock_Api(int blockno, byte[] blockdata) {
		if (openFlag == 0) {
			return 3;
		}

		if ((blockno < 0) || (blockno > 63)) {
			return 2;
		}

		int Ret = mPicc.writeBlock(blockno, blockdata);
		if (Ret == 1) {
			return 0;
		} else if (Ret == -413) {
			return 1;
		} else {
			Log.writeApiLog("PICCAPIBY ---M1WriteBlock_Api="+Ret);
			return 3;
		}
	}

	/**
	 * M1值增操作
	 *
	 * @param blockNo
	 *            卡片指定块的增量块地址
	 * @param intBlockData
	 *            卡片指定块需要增加的数值
	 * @param transfBlockNo
	 *            公式卡片的更新块地址和增加挂失标志位更新块地址
	 * @return 错误码 <li>0: 成功</li> <li>1:协议错误</li>
	 *         <li>2:输入参数非法</li> <li>3:操作失败</li>
	 */
	public static int M1IncreaseValue_Api(int blockNo, int intBlockData, int transfBlockNo) {
		if (openFlag == 0) {
			return 3;
		}

		if ((blockNo < 0) || (blockNo > 63)) {
			return 2;
		}
		// Same 1 / -413 / other mapping as the block methods, with no logging.
		int Ret = mPicc.increaseValue(blockNo, intBlockData, transfBlockNo);
		if (Ret == 1) {
			return 0;
		} else if (Ret == -413) {
			return 1;
		} else {
			return 3;
		}
	}

	/**
	 * M1值减操作
	 *
	 * @param blockNo
	 *            卡片指定块的增量块地址
	 * @param intBlockData
	 *            卡片指定块需要减少的数值
	 * @param transfBlockNo
	 *            公式卡片的更新块地址和增加挂失标志位更新块地址
	 * @return 错误码 <li>0: 成功</li> <li>1:协议错误</li>
	 *         <li>2:输入参数非法</li> <li>3:操作失败</li>
	 */
	public static int M1DecreaseValue_Api(int blockNo, int intBlockData, int transfBlockNo) {
		if (openFlag == 0)
			return 3;

		if ((blockNo < 0) || (blockNo > 63)) {
			return 2;
		}

		int Ret = mPicc.decreaseValue(blockNo, intBlockData, transfBlockNo);
		if (Ret == 1) {
			return 0;
		} else if (Ret == -413) {
			return 1;
		} else {
			return 3;
		}
	}

	/**
	 * 非接结束交易使当前卡片进入休眠
	 *
	 * @return <li>3:未打开天线</li><li>0:成功</li><li>其它:底层返回的错误码</li>
	 */
	public static int PiccHalt_Api() {
		if (openFlag == 0)
			return 3;

		// Success (1) becomes 0; any other driver code is returned unchanged.
		int Ret = mPicc.halt();
		if (Ret == 1) {
			return 0;
		}
		return Ret;
	}

	public static int PiccRest_Api(int resttype, byte[] ats) {
		if (openFlag == 0)
			return 3;

		// Any positive driver result counts as success; any other result gives 1.
		int Ret = mPicc.reset(resttype, ats);
		if (Ret > 0) {
			return 0;
		}

		android.util.Log.d(TAG, "PiccRest_Api ret = " + Ret);
		return 1;
	}

	/**
	 * 非接透传
	 *
	 * @param cmd
	 *            直接对卡片发送的完整APDU带有P1,P2指令
	 * @param scmdlen
	 *            cmd的数据长度
	 * @param retapdu
	 *            应答报文
	 * @return dlen应答报文长度 , 失败返回0
	 */

	public static int SidCardCommand_Api(byte[] cmd, int scmdlen, byte[] retapdu) {
		// cmd is four header bytes followed either by Le alone (length 5) or by Lc, data and an
		// optional Le. For example, 00 A4 04 00 02 3F 00 00 gives Lc 2, data 3F 00 and Le 0.
		if ((cmd == null) || (retapdu == null))
			return 0;
		if (scmdlen <= 4)
			return 0;

		ApduSend CardCommand = new ApduSend();
		ApduResp resp = new ApduResp();

		ByteUtils.memcpy(CardCommand.Command, cmd, 4);
		int dlen = 0;
		if (scmdlen == 5) {
			CardCommand.Lc = 0;
			CardCommand.Le = (short) C.u8(cmd[4]);
		} else {
			CardCommand.Lc = (short) C.u8(cmd[4]);

			// Rejects an Lc that claims more data than scmdlen holds.
			if (CardCommand.Lc + 5 > scmdlen) {
				return 0;
			}
			ByteUtils.memcpy(CardCommand.DataIn, 0, cmd, 5, CardCommand.Lc);
			if (scmdlen >= 5 + CardCommand.Lc + 1) {
				CardCommand.Le = (short) C.u8(cmd[5 + CardCommand.Lc]);
			} else {
				CardCommand.Le = 0;
			}
		}

		PiccIsoCommand_Api(CardCommand, resp);

		if (resp.readCardDataOk != 1) {
			return 0;
		}

		// retapdu needs room for the data plus two status bytes; the result is that total, for
		// example 8 data bytes give 10.
		if (resp.lenOut < 0 || resp.lenOut + 2 > retapdu.length) {
			return 0;
		}

		if (resp.lenOut > 0) {
			ByteUtils.memcpy(retapdu, 0, resp.dataOut, 0, resp.lenOut);
			dlen += resp.lenOut;
		}
		retapdu[dlen++] = resp.sWA;
		retapdu[dlen++] = resp.sWB;

		return dlen;
	}

	public static int CommCardCommand_Api(byte[] cApdu, int scmdlen, byte[] rApdu) {
		if ((cApdu == null) || (rApdu == null))
			return -1;

		if (openFlag == 0)
			return -2;

		cApdu = ByteUtils.subBytes(cApdu, 0, scmdlen);
		// Returns -1 for a null buffer, -2 when not open, otherwise the driver's result after
		// trimming cApdu to scmdlen.
		return mPicc.transmitRawCommand(cApdu, rApdu);
	}

	public static int getAtrData(byte[] atrData) {
		if (atsbytes != null) {
			// Copies the stored reply and returns its length, or -1 when the last check kept none.
			ByteUtils.memcpy(atrData, atsbytes);
			return atsbytes.length;
		}
		return -1;
	}

	/**
	 * 获取非接卡片信息
	 *
	 * @param cardFamily
	 *            卡片类型
	 * @param uid
	 *            卡片ID
	 * @param atr
	 *            卡片ATR 或 4D 的UL卡种
	 * @param dataBuf
	 *            其它扩展信息
	 * @return getCardInfo 的返回值
	 */
	public static int PiccGetCardInfo_Api(byte[] cardFamily, byte[] uid, byte[] atr, byte[] dataBuf) {

		// No open check; the driver's code is logged and returned.
		int Ret = mPicc.getCardInfo(cardFamily, uid, atr, dataBuf);
		Log.writeApiLog("getCardInfo Ret="+Ret);
		return Ret;
	}

	public static int NTAGAuthority_Api(byte[] key, byte[] pack) {
		return mPicc.ntagAuth(key, pack);
	}

	public static int NTAGReadData_Api(int page, byte[] data) {
		return mPicc.ntagReadCard(page, data);
	}

	public static int NTAGFastReadData_Api(int start, int end, byte[] data) {
		return mPicc.ntagFastReadCard(start, end, data);
	}

	public static int NTAGWriteData_Api(int page, byte[] data) {
		return mPicc.ntagWriteCard(page, data);
	}

	public static final String NTAG_CARDVERSION = "ntagCardVersion";

	public static Bundle NTAGGetCardInfo_Api() {
		// Returns null only when no reader object exists; otherwise the version bytes go into a
		// Bundle under NTAG_CARDVERSION.
		if (mPicc == null) {
			return null;
		}
		Bundle mBundle = new Bundle();
		byte[] cardVersions = mPicc.ntagGetCardVersion();
		mBundle.putByteArray(NTAG_CARDVERSION, cardVersions);
		return mBundle;
	}

	public static int NTAGReadSign_Api(byte[] sign) {
		return mPicc.ntagReadSig(sign);
	}

	public static int NTAGReadCount_Api(byte[] count) {
		return mPicc.ntagReadCountData(count);
	}

	public static int NFCListenStart_Api() {
		int retcode = mPicc.cardEmulationListenStart();
		return retcode;
	}

	public static int NFCListenStop_Api() {
		int retcode = mPicc.cardEmulationListenStop();
		return retcode;
	}

	public static int NFCPowerControl_Api(boolean enable) {
		return mPicc.cardEmulationWriteRightControl(enable);
	}

	public static int NFCWriteUriInfo_Api(byte[] r_w, byte[] count, byte[] data) {
		return mPicc.cardEmulationWriteUriInfo(r_w, count, data);
	}

	public static int NFCReadUriInfo_Api(byte[] r_w, byte[] count, byte[] data) {
		return mPicc.cardEmulationReadUriInfo(r_w, count, data);
	}

	public static int cardEmulationListenStart(int type, byte[] nfcNdefData, int len, byte[] ndefRecord, int onoff) {
		return mPicc.cardEmulationListenStart(type, nfcNdefData, len, ndefRecord, onoff);
	}

	public static void setPiccCallback(final PiccApi.ContactlessCallback callback) {
		android.util.Log.d(TAG, "setPiccCallback");
		// Adapts the driver's callback interface, forwarding each of the five events to the
		// caller's callback.
		mPicc.setCallback(new Contactless.ContactlessCallback() {
			@Override
			public void onCardInsert(int i) {
				callback.onCardInsert(i);
			}

			@Override
			public void onSearchTimeOut() {
				callback.onSearchTimeOut();
			}

			@Override
			public void onCollision() {
				callback.onCollision();
			}

			@Override
			public void onCardContact(int i) {
				callback.onCardContact(i);
			}

			@Override
			public void onCeModeCardRead() {
				android.util.Log.d(TAG, "onCeModeCardRead");
				callback.onCeModeCardRead();
			}
		});
	}

}
