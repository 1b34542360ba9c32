/*
 * Wraps a single smart-card service into status-code functions for contact IC and SAM slots and
 * for SLE memory cards. A contact card is powered by IccInit_Api, or by IcInit_Api, IcOpen_Api and
 * IcPowerOn in turn, which marks its slot in mIcOpenFlag. IccIsoCommand_Api then exchanges APDUs
 * on that slot, and IccPowerOff_Api powers it down and clears the mark; both do nothing on an
 * unmarked slot. Memory cards use static SLE4442 and SLE4428 handles that power-on or check calls
 * create on demand, and which handle is non-null afterwards decides how later read, write and
 * password calls are routed. Most public calls report 0 for success and 1 for failure.
 */
package com.melmerio.trans.api;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.SLE4428;
import cn.com.lornelix.SLE4442;
import cn.com.lornelix.SmartCard;

import com.melmerio.trans.api.jni.C;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.trans.api.struct.MemCardInfo;
import com.melmerio.trans.api.struct.MemCardOut;
import com.melmerio.trans.api.struct.MemCardPwd;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

class IcApiBY {
    /**
     * Card type codes: 1 to 10 are the values IccGetCardType_Api passes on from queryCardType, and
     * 8, 9 and 10 pick the SLE4442 path, the SLE4428 path, or the try-4442-then-4428 path in the
     * memory-card methods.
     */
    public static final int AT24C02 = 1;
    public static final int AT24C08 = 2;
    public static final int AT24C16 = 3;
    public static final int AT88C1608 = 6;
    public static final int AT88SC102 = 4;
    public static final int AT88SC1604 = 5;
    public static final int CPUCARD = 7;
    static final int MAXPORT = 3;
    public static final int SLE44X2 = 8;
    public static final int SLE44X8 = 9;
    public static final int SLE44XX = 10;
    static final String TAG = "ICAPI";
    /**
     * Class byte for automatic follow-up commands in IccIsoCommand_Api. It holds the low two bits
     * of the original CLA when the CLA's high nibble is 0x0, 0x8, 0x9 or 0xA, and 0 otherwise.
     */
    static byte g_autosend;
    /**
     * Written only by IccInit_Api. It is 0 when voltage bit 7 is set, which makes
     * IccIsoCommand_Api return after the first response instead of following 0x61 and 0x6C status
     * words.
     */
    private static int mAutoFlag;
    private static SLE4428 sle4428;
    private static SLE4442 sle4442;
    /**
     * One service handle, created when the class loads and shared by every slot and every call.
     */
    static SmartCard mIcM = PosManager.create().smartCard();
    /**
     * Open marks for slots 0 to 2. IccInit_Api and IcPowerOn set them, IccPowerOff_Api clears
     * them, and commands are only sent while a slot is marked.
     */
    static int[] mIcOpenFlag = new int[3];
    private static int COUNT = 3;
    /**
     * PPS flags indexed by slot. samSetPpsSupport_Api writes them for slots 1 and 2, and they take
     * effect at the next IccInit_Api on that slot.
     */
    private static boolean[] pps = new boolean[16];

    /**
     * Only slot 0 is actually queried. Any other slot returns 1 at once, while slot 0 gives 0 when
     * queryPresence returns 1 and gives 1 otherwise.
     */
    public static int IccDetect_Api(int port) {
        SystemApi.Delay_Api(50);
        int cardNo = ChangeCardNo(port);
        if (cardNo > 0) {
            return 1;
        }
        return 1 != mIcM.queryPresence(cardNo) ? 1 : 0;
    }

    /**
     * Handles slots 1 and 2 only. It sets 38400 baud, checks presence and sets 38400 again,
     * returning 0 only if all three succeed and 1 at the first failure or for any other slot.
     */
    private static int psamRequery(int cardNo) {
        int ret;
        if (2 == cardNo || 1 == cardNo) {
            if (1 != (ret = mIcM.samSetBaudrate(cardNo, 38400))) {
                Log.WriteApiLog.e(TAG, "samSetBaudrate CardNo==" + cardNo + ",ret==" + ret);
                return 1;
            }
            if (1 != mIcM.queryPresence(cardNo)) {
                return 1;
            }
            return 1 != mIcM.samSetBaudrate(cardNo, 38400) ? 1 : 0;
        }
        return 1;
    }

    /**
     * Inverts IccDetect_Api: it returns 0 whenever that call reports 1, for example with no card
     * in slot 0, or for any slot above 0.
     */
    public static int IccDetectOut_Api(int port) {
        return 1 == IccDetect_Api(port) ? 0 : 1;
    }

    /**
     * Returns 238 for a null ATR or atrLen buffer and 1 for any other failure. On success the card
     * is powered, the ATR is in ATR, its length goes through atrLen, and the slot is marked open.
     */
    public static int IccInit_Api(int port, int voltage, byte[] ATR, byte[] atrLen) {
        int VccTemp = voltage & 15;
        if (ATR == null || atrLen == null) {
            return 238;
        }
        if ((voltage & 128) != 0) {
            mAutoFlag = 0;
        } else {
            mAutoFlag = 1;
        }
        // The port packs the slot in bits 0-3 and a baud code in bits 4-6, and powerOn gets bit 7
        // as well. For example, port 0x21 gives cardNo 1, baudrate 2 and cardsel 0x01. Code n is
        // 9600 baud doubled n - 1 times (1 = 9600, 2 = 19200, 3 = 38400, 4 = 76800), as in the
        // A90S side's BAUDRATE_* codes; 0 keeps the slot's rate.
        int baudrate = (port >> 4) & 7;
        int cardsel = 143 & port;
        int cardNo = ChangeCardNo(port);
        Log.WriteApiLog.i(TAG, "--->>VccTemp: " + VccTemp + "  <<<CardNo: " + cardNo);
        // Slots above 2 are rejected before any hardware call, which also keeps the mIcOpenFlag
        // and pps indexes in range.
        if (cardNo > 2) {
            return 1;
        }
        if (VccTemp < 1 || VccTemp > 3) {
            return 1;
        }
        int initRet;
        // The voltage choice only affects slot 0 (1 = 1.8 V, 2 = 3.0 V, 3 = default). Slots 1 and
        // 2 always use the plain init().
        if (cardNo != 0) {
            initRet = mIcM.init();
        } else if (VccTemp == 1) {
            initRet = mIcM.init(SmartCard.VoltageType.V1_8);
        } else if (VccTemp == 2) {
            initRet = mIcM.init(SmartCard.VoltageType.V3_0);
        } else {
            initRet = mIcM.init(SmartCard.VoltageType.DEFAULT);
        }
        Log.WriteApiLog.i(TAG, "--->>VccTemp: " + VccTemp + "  <<<init: " + initRet);
        Log.WriteApiLog.i(TAG, "--->>baud: " + baudrate);
        int ret = mIcM.open(cardNo, null);
        // -112 is accepted as a successful open alongside non-negative results, matching what
        // MemIccPowerOn_Api accepts.
        if (ret >= 0 || ret == -112) {
            // PPS and baud rate are set after open but before powerOn, so they apply to the reset
            // being started.
            if ((cardNo == 1 || cardNo == 2) && pps[cardNo]) {
                Log.WriteApiLog.e(TAG, "ICAPI samSetPpsSupport" + mIcM.samSetPpsSupport(cardNo, pps[cardNo]));
            }
            if (baudrate > 0) {
                mIcM.samSetBaudrate(cardNo, 9600 << (baudrate - 1));
            }
            // cardsel keeps bit 7 of the port, so powerOn receives that flag while open, powerOff
            // and close only get the slot number.
            int openRet = mIcM.powerOn(cardsel, ATR, null);
            if (openRet <= 0) {
                Log.WriteApiLog.e(TAG, "ICAPI IccInit_Api, powerOn Ret = " + openRet + " port" + cardsel);
                // A failed power-on undoes the open, so a later call starts from a closed slot
                // that is not marked open.
                mIcM.powerOff(cardNo);
                mIcM.close(cardNo);
                return 1;
            }
            C.short2lArry(atrLen, (short) openRet);
            // Auto reply is switched off here. Resending on 0x61 and 0x6C is left to the loop in
            // IccIsoCommand_Api, and only when mAutoFlag is 1.
            mIcM.enableAutoReply(cardNo, false);
            mIcOpenFlag[cardNo] = 1;
            return 0;
        }
        Log.WriteApiLog.e(TAG, "ICAPI IccInit_Api---if, open Ret = " + ret);
        mIcM.close(cardNo);
        return 1;
    }

    /**
     * Returns 0 when enableAutoReply returns 1 and otherwise returns the service's result
     * unchanged. cardNo reaches the service with no slot mask or range check.
     */
    public static int IcCardSetAutoResp(int cardNo, int flag) {
        int ret;
        if (flag == 0) {
            ret = mIcM.enableAutoReply(cardNo, false);
        } else {
            ret = mIcM.enableAutoReply(cardNo, true);
        }
        return 1 != ret ? ret : 0;
    }

    /**
     * Does nothing for slots above 2 or slots that are not marked open. Otherwise it powers off
     * and closes regardless of either result, then clears the mark.
     */
    public static void IccPowerOff_Api(int port) {
        int cardNo = ChangeCardNo(port);
        if (cardNo > 2 || mIcOpenFlag[cardNo] == 0) {
            return;
        }
        int ret2 = mIcM.powerOff(cardNo);
        int mIcCloseRet = mIcM.close(cardNo);
        Log.WriteApiLog.i(TAG, "ICAPI IccPowerOff_Api, close = " + mIcCloseRet + " ,powerOff = " + ret2);
        mIcOpenFlag[cardNo] = 0;
    }

    /**
     * Results arrive only through pApduResp: data in dataOut and lenOut, status in sWA and sWB,
     * and readCardDataOk set to 1 once a reply is parsed or to -86 on failure. Null arguments or
     * an unopened slot leave it untouched.
     */
    public static void IccIsoCommand_Api(int port, ApduSend pApduSend, ApduResp pApduResp) {
        int ReturnLen;
        int Temp;
        if (pApduSend == null || pApduResp == null) {
            return;
        }
        int cardNo = ChangeCardNo(port);
        if (cardNo > 2 || mIcOpenFlag[cardNo] == 0) {
            return;
        }
        // Only these CLA families pass their logical-channel bits on to follow-up commands. For
        // example, CLA 0x83 gives 3, while CLA 0xC1 gives 0.
        int TempCommand = 240 & pApduSend.Command[0];
        if (TempCommand != 0 && TempCommand != 128 && TempCommand != 144 && TempCommand != 160) {
            g_autosend = (byte) 0;
        } else {
            g_autosend = (byte) (pApduSend.Command[0] & 3);
        }
        // lenOut is reset once before the loop. Data from each round, including GET RESPONSE
        // rounds, is appended after the previous data.
        pApduResp.lenOut = 0;
        while (true) {
            byte[] SendCommand = new byte[1024];
            byte[] Length = new byte[2];
            // Frame layout: a 4-byte header, a 2-byte Lc, Lc data bytes, then a 2-byte Le. With Lc
            // = 5, CommandLen is 11 and 13 bytes are sent; with Lc = 0 only 8 bytes are sent.
            ByteUtils.memcpy(SendCommand, 0, pApduSend.Command, 0, 4);
            C.short2lArry(Length, pApduSend.Lc);
            ByteUtils.memcpy(SendCommand, 4, Length, 0, 2);
            int CommandLen = 6;
            if (pApduSend.Lc > 0) {
                ByteUtils.memcpy(SendCommand, 6, pApduSend.DataIn, 0, pApduSend.Lc);
                CommandLen = 6 + pApduSend.Lc;
            }
            C.short2lArry(Length, pApduSend.Le);
            ByteUtils.memcpy(SendCommand, CommandLen, Length, 0, 2);
            byte[] sendCommandTemp = ByteUtils.subBytes(SendCommand, 0, CommandLen + 2);
            byte[] RspData = new byte[1024];
            try {
                android.util.Log.e(TAG, CommonConvert.bytes2HexString(sendCommandTemp));
                ReturnLen = mIcM.transmit(cardNo, sendCommandTemp, RspData);
            } catch (Throwable th) {
                Log.writeApiLog(th);
                th.printStackTrace();
                // An exception is treated the same as an empty reply and ends in the -86 failure
                // below.
                ReturnLen = 0;
            }
            if (ReturnLen == 85) {
                System.out.println();
            }
            // A reply of two bytes or less ends the call with readCardDataOk -86, leaving sWA and
            // sWB as they were.
            if (ReturnLen <= 2) {
                pApduResp.readCardDataOk = (byte) -86;
                return;
            }
            pApduResp.readCardDataOk = (byte) 1;
            // The reply starts with a 2-byte data length, then the data from offset 2, then SW1
            // and SW2. With dataLen 3, data fills bytes 2 to 4, SW1 is byte 5 and SW2 is byte 6,
            // so dataLen + 4 must fit in the 1024-byte buffer.
            int dataLen = C.lArry2short(RspData);
            if (dataLen < 0 || dataLen + 4 > RspData.length) {
                pApduResp.readCardDataOk = (byte) -86;
                return;
            }
            // Appended data must fit in dataOut across all rounds. If it does not, the call fails
            // without copying, and the data from earlier rounds stays in place.
            if (pApduResp.lenOut + dataLen > pApduResp.dataOut.length) {
                pApduResp.readCardDataOk = (byte) -86;
                return;
            }
            ByteUtils.memcpy(pApduResp.dataOut, pApduResp.lenOut, RspData, 2, dataLen);
            pApduResp.lenOut += dataLen;
            Temp = 2 + dataLen;
            pApduResp.sWA = RspData[Temp];
            pApduResp.sWB = RspData[Temp + 1];
            if (mAutoFlag == 0) {
                return;
            }
            // Both follow-ups rewrite the caller's pApduSend in place, so after the call it holds
            // the last command sent rather than the original one.
            if (pApduResp.sWA == 97) {
                // SW1 0x61: more data available, fetch it with GET RESPONSE
                pApduSend.Command[0] = g_autosend;
                pApduSend.Command[1] = -64;
                pApduSend.Command[2] = 0;
                pApduSend.Command[3] = 0;
                pApduSend.Lc = (short) 0;
                // sWB is read unsigned, so 0x80 requests 128 bytes, and 0 requests 256.
                pApduSend.Le = (short) C.u8(pApduResp.sWB);
                if (pApduResp.sWB == 0) {
                    pApduSend.Le = (short) 256;
                }
            } else if (pApduResp.sWA == 108) {
                // SW1 0x6C: wrong Le, resend with the length given by the card
                pApduSend.Le = (short) C.u8(pApduResp.sWB);
                // The header and data from the previous round are kept, so the same command is
                // resent with only Le changed.
                if (pApduResp.sWB == 0) {
                    pApduSend.Le = (short) 256;
                }
            } else {
                // Any other status ends the exchange, leaving that status in sWA and sWB.
                return;
            }
        }
    }

    /**
     * If queryCardType returns 0 or less, it tries a 1.8 V CPU-card power-up on slot 0 with
     * auto-follow on. Success returns 7 and leaves slot 0 powered, marked open and with mAutoFlag
     * 1; failure returns -2.
     */
    public static int IccGetCardType_Api() {
        int Ret = mIcM.queryCardType();
        if (Ret <= 0) {
            if (IccInit_Api(0, 1, new byte[1024], new byte[16]) == 0) {
                return 7;
            }
            return -2;
        }
        // Every case returns its own value, so any positive result from queryCardType comes back
        // unchanged.
        switch (Ret) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            default:
                return Ret;
        }
    }

    /**
     * When an SLE4442 handle exists it is closed and any SLE4428 handle is left alone. The closed
     * handle is always cleared, and 0 comes back only when close or powerDown returns 1; with no
     * handle the result is 1.
     */
    public static int MemIccPowerOff_Api(MemCardInfo pMemCardInfo) {
        if (sle4442 != null) {
            if (sle4442.close() != 1) {
                sle4442 = null;
                return 1;
            }
            sle4442 = null;
            return 0;
        }
        if (sle4428 != null) {
            if (sle4428.powerDown() == 1) {
                sle4428 = null;
                return 0;
            }
            sle4428 = null;
        }
        return 1;
    }

    /**
     * Returns 0 when the library returns 1 or -112. Card types other than 8, 9 and 10 leave Ret at
     * -1 and return 1.
     */
    public static int MemIccPowerOn_Api(MemCardInfo pMemCardInfo) {
        int Ret = -1;
        if (pMemCardInfo.CardType == 8) {
            if (sle4442 == null) {
                sle4442 = PosManager.create().sle4442();
            }
            Ret = sle4442.open();
        } else if (pMemCardInfo.CardType == 9) {
            if (sle4428 == null) {
                sle4428 = PosManager.create().sle4428();
            }
            Ret = sle4428.powerOn();
        } else if (pMemCardInfo.CardType == 10) {
            if (sle4442 == null) {
                sle4442 = PosManager.create().sle4442();
            }
            Ret = sle4442.open();
            // On fallback sle4442 is cleared. The later calls treat type 10 with a null sle4442 as
            // an SLE4428 card.
            if (1 != Ret) {
                sle4442 = null;
                if (sle4428 == null) {
                    sle4428 = PosManager.create().sle4428();
                }
                Ret = sle4428.powerOn();
            }
        }
        if (1 != Ret && -112 != Ret) {
            Log.WriteApiLog.e(TAG, " MemCard open error ret==" + Ret);
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 if slot 0 is empty, the slot is not 0, or power-on fails, and 2 if the flag-1
     * reset fails. CardType 0 is detected first; a detected 7 is not powered by sle44XXPowerOn and
     * so gives 1.
     */
    public static int MemIccCheck_Api(MemCardInfo pMemCardInfo, int flag, MemCardOut cardOut) {
        if (pMemCardInfo.getCardNo() != 0) {
            return 1;
        }
        int checkCard = mIcM.queryPresence(pMemCardInfo.getCardNo());
        if (1 != checkCard) {
            return 1;
        }
        if (1 == checkCard) {
            Log.WriteApiLog.i(TAG, " 卡座有卡  ");
        }
        int ret = pMemCardInfo.CardType == 0 ? IccGetCardType_Api() : pMemCardInfo.CardType;
        Log.WriteApiLog.e(TAG, "----memCard 检卡类型 ret == " + ret);
        int open = sle44XXPowerOn(ret);
        if (1 != open) {
            Log.WriteApiLog.e(TAG, "----memCard 检卡上电失败  open == " + open);
            return 1;
        } else if (ret == 9 || sle4442 == null) {
            return 0;
        } else {
            getATRData(cardOut);
            // Flag 1 resets the SLE4442 by closing and reopening it. The ATR is read again after
            // the reopen, before that reopen's result is checked.
            if (flag == 1) {
                if (sle4442 == null) {
                    return 2;
                }
                int reclose = sle4442.close();
                if (1 != reclose) {
                    Log.WriteApiLog.e(TAG, "---memCard 复位失败 reclose==" + reclose);
                    return 2;
                }
                int reopen = sle4442.open();
                getATRData(cardOut);
                if (1 != reopen) {
                    Log.WriteApiLog.e(TAG, "---memCard 复位失败 reopen==" + reopen);
                    return 2;
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Same handle selection as MemIccPowerOn_Api, but it returns the library's raw result, which
     * callers compare with 1. Any type other than 8, 9 and 10 returns 0.
     */
    private static int sle44XXPowerOn(int ret) {
        int open = 0;
        switch (ret) {
            case 8:
                if (sle4442 == null) {
                    sle4442 = PosManager.create().sle4442();
                }
                open = sle4442.open();
                break;
            case 9:
                if (sle4428 == null) {
                    sle4428 = PosManager.create().sle4428();
                }
                open = sle4428.powerOn();
                break;
            case 10:
                if (sle4442 == null) {
                    sle4442 = PosManager.create().sle4442();
                }
                open = sle4442.open();
                if (1 != open) {
                    sle4442 = null;
                    if (sle4428 == null) {
                        sle4428 = PosManager.create().sle4428();
                    }
                    open = sle4428.powerOn();
                    break;
                }
                break;
        }
        return open;
    }

    public static int MemIccReadData_Api(MemCardInfo pMemCardInfo, int offset, int length, MemCardOut pMemCardOut) {
        if (pMemCardInfo.getCardNo() != 0) {
            return 1;
        }
        int ret;
        byte[] buf = new byte[length];
        // Routing rule shared by the read, write and password calls: SLE4428 for type 9, or for
        // type 10 after fallback, and the SLE4442 handle otherwise.
        if (pMemCardInfo.CardType == 9 || (pMemCardInfo.CardType == 10 && sle4442 == null)) {
            ret = sle4428.readNoProtect(offset, buf, length);
        } else {
            // offset is narrowed to a byte, so only its low 8 bits reach the SLE4442 read; the
            // SLE4428 path gets the full int.
            ret = sle4442.read((byte) 0, (byte) offset, buf, length);
        }
        if (ret <= 0) {
            Log.WriteApiLog.e(TAG, "memCard read error ret==" + ret);
            return 1;
        }
        // The whole length-byte buffer is handed over, while OutLen gets the count the library
        // returned.
        pMemCardOut.setOutBufHex(buf);
        pMemCardOut.setOutLen(ret);
        return 0;
    }

    /**
     * Unlike the read, success here needs the library result to be exactly 1. On the SLE4442 path
     * the ATR is copied into pMemCardOut whether or not the write worked.
     */
    public static int MemIccWriteData_Api(MemCardInfo pMemCardInfo, byte[] inBuf, int offset, int length, MemCardOut pMemCardOut) {
        if (pMemCardInfo.getCardNo() != 0) {
            return 1;
        }
        int ret;
        if (pMemCardInfo.CardType == 9 || (pMemCardInfo.CardType == 10 && sle4442 == null)) {
            ret = sle4428.writeNoProtect(offset, inBuf, length);
        } else {
            ret = sle4442.wirte((byte) 0, (byte) offset, inBuf, length);
            getATRData(pMemCardOut);
        }
        if (ret != 1) {
            Log.WriteApiLog.e(TAG, "memCard write error ret==" + ret);
            return 1;
        }
        return 0;
    }

    /**
     * Needs a non-null sle4442 and an output buffer of at least 4 bytes. It overwrites the first 4
     * bytes of that buffer and sets OutLen to 4.
     */
    private static void getATRData(MemCardOut out) {
        byte[] inBuf = new byte[4];
        sle4442.getATR(inBuf, 4);
        ByteUtils.memcpy(out.getOutBufHex(), 0, inBuf, 0, inBuf.length);
        out.setOutLen(inBuf.length);
    }

    /**
     * getCheckOrModify 0 only verifies the key, and 1 verifies and then changes it. Any other
     * value does nothing and returns 0.
     */
    public static int MemIccPwdProc_Api(MemCardInfo pMemCardInfo, MemCardPwd pMemCardPwd, MemCardOut pMemCardOut) {
        if (pMemCardInfo.getCardNo() != 0) {
            return 1;
        }
        if (pMemCardPwd.getCheckOrModify() == 0) {
            int ret;
            if (pMemCardInfo.CardType == 9 || (pMemCardInfo.CardType == 10 && sle4442 == null)) {
                // The SLE4428 gets only the first two bytes of the old password; the SLE4442 gets
                // the whole array.
                ret = sle4428.verifyKey(pMemCardPwd.getOldPwd()[0], pMemCardPwd.getOldPwd()[1]);
            } else {
                ret = sle4442.verifyKey(pMemCardPwd.getOldPwd());
                getATRData(pMemCardOut);
            }
            if (ret != 1) {
                Log.WriteApiLog.e(TAG, "memCard 校验  error ret == " + ret);
                return 1;
            }
        }
        // Key change is supported only on the SLE4442 path. The old key must verify first, or
        // modifyKey is never called.
        if (pMemCardPwd.getCheckOrModify() == 1) {
            if (pMemCardInfo.CardType == 9 || (pMemCardInfo.CardType == 10 && sle4442 == null)) {
                return 1;
            }
            int ret2 = sle4442.verifyKey(pMemCardPwd.getOldPwd());
            if (ret2 != 1) {
                Log.WriteApiLog.e(TAG, "memCard 校验  error ret == " + ret2);
                return 1;
            }
            int ret3 = sle4442.modifyKey(pMemCardPwd.getOldPwd(), pMemCardPwd.getNewPwd());
            getATRData(pMemCardOut);
            if (ret3 != 1) {
                Log.WriteApiLog.e(TAG, "memCard 修改密码  error ret == " + ret3);
                return 1;
            }
            Log.WriteApiLog.e(TAG, "----memCard 修改密钥成功 ----");
        }
        return 0;
    }

    /**
     * Needs an SLE4442 handle from an earlier type 8 or type 10 power-on. Only the low 8 bits of
     * the remaining count go into OutBufHex[0], and a negative count returns 1.
     */
    public static int Mem4442IccGetPwdCount_Api(MemCardOut pMemCardOut) {
        int ret = sle4442.remainCheckTime();
        pMemCardOut.OutBufHex[0] = (byte) ret;
        pMemCardOut.OutLen = 1;
        return ret < 0 ? 1 : 0;
    }

    /**
     * Only slots 1 and 2 are accepted. The flag is stored here and only sent to the card by the
     * next IccInit_Api on that slot.
     */
    public static int samSetPpsSupport_Api(int cardNo, boolean bFlag) {
        if (cardNo <= 0 || cardNo > 2) {
            return -1;
        }
        pps[cardNo] = bFlag;
        return 0;
    }

    /**
     * Voltage codes 1 to 3 apply only to slot 0. Any other slot or voltage uses the plain init(),
     * and the service result is returned as is.
     */
    public static int IcInit_Api(int cardNo, int voltage) {
        if (cardNo == 0) {
            if (voltage == 1) {
                return mIcM.init(SmartCard.VoltageType.V1_8);
            }
            if (voltage == 2) {
                return mIcM.init(SmartCard.VoltageType.V3_0);
            }
            if (voltage == 3) {
                return mIcM.init(SmartCard.VoltageType.DEFAULT);
            }
        }
        return mIcM.init();
    }

    public static int IcOpen_Api(int cardNo) {
        return mIcM.open(cardNo, null);
    }

    /**
     * baudRate is passed straight to the service as given, unlike the code in the port bits that
     * IccInit_Api turns into a rate.
     */
    public static int IcSetSpeed_Api(int cardNo, int baudRate) {
        return mIcM.samSetBaudrate(cardNo, baudRate);
    }

    /**
     * Returns -1 for an empty ATR buffer. A failed power-on is undone with powerOff and returns
     * -2, leaving the slot open. Success returns the ATR length and marks the slot, so
     * IccIsoCommand_Api and IccPowerOff_Api will accept it.
     */
    public static int IcPowerOn(int cardNo, byte[] atr) {
        if (atr == null || atr.length == 0) {
            return -1;
        }
        int ret = mIcM.powerOn(cardNo, atr, null);
        if (ret <= 0) {
            mIcM.powerOff(cardNo);
            return -2;
        }
        mIcM.enableAutoReply(cardNo, false);
        mIcOpenFlag[cardNo] = 1;
        return ret;
    }

    /**
     * Keeps the low nibble of the port, giving 0 to 15 (0x21 gives 1). Callers reject values above
     * 2 themselves.
     */
    static int ChangeCardNo(int Port) {
        return Port & 15;
    }
}
