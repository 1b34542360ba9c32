/*
 * Drives the card reader through PosCardManager for two kinds of card: contact IC cards through
 * the manager held in CardService, and memory cards through a second manager kept in memCardMgr.
 * The IC path runs detect, reset (which returns the ATR), APDU exchange, then close; each APDU is
 * packed from an ApduSend and unpacked into an ApduResp. The memory-card path powers on once,
 * polls for a card, then sends read, write, password and counter requests as TLV buffers built
 * with AppUtil.TLVAppend. Static flags, shared with CardService's listener through
 * CardService.CardType, record what is open, what has been detected and what is still pending.
 */
package com.melmerio.trans.api;

import android.os.Bundle;

import com.tormerix.utils.AppUtil;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.trans.api.struct.MemCardInfo;
import com.melmerio.trans.api.struct.MemCardOut;
import com.melmerio.trans.api.struct.MemCardPwd;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

class IcApiSB
{
    /**
     * Set to true by IccDetect_Api; no method in this class sets it back to false.
     */
    public static boolean icOpenflag = false;
    /**
     * The BAUDRATE_ codes are meant to be passed to setBaudrate; gBaudrate is cleared to 0
     * whenever IccDetect_Api sees an IC card.
     */
    public static final int BAUDRATE_9600 = 17;
    public static final int BAUDRATE_19200 = 18;
    public static final int BAUDRATE_38400 = 19;
    public static final int BAUDRATE_76800 = 20;
    /**
     * Tag values for the TLV items of a memory-card command. Every item built here carries a
     * one-byte value, except OPERDATATAG, which carries the data or password buffer.
     */
    private static final int CARDTYPETAG = 16;
    private static final int CMDTYPETAG = 17;
    private static final int CARDAREATAG = 18;
    private static final int CARDFLAGTAG = 19;
    private static final int OPERADDRESSTAG = 21;
    private static final int OPERADDRESSLENTAG = 22;
    private static final int OPERDATATAG = 23;
    private static final int CARDTYPESLE4428 = 6;
    private static final int CARDTYPESLE4442 = 7;
    private static final int CMD_CLOSE = 0;
    private static final int CMD_OPEN = 1;
    private static final int CMD_READ = 2;
    private static final int CMD_WRITE = 3;
    private static final int CMD_VERIFY = 4;
    private static final int CMD_UPDATE = 5;
    private static final int CMD_PAC = 6;
    private static final int CMD_AUTH = 7;
    private static final int CMD_CONFIG = 8;
    private static final int CMD_STATUS = 9;
    /**
     * Area codes. Read and write send the area as one byte taken from CardInfo.CardNo, not from
     * these constants.
     */
    public static final int CARDAREAPM = 1;
    public static final int CARDAREASM = 2;
    public static final int CARDAREAMM = 0;
    /**
     * Set only after memCardMgr.open returns 0, so a failed open is tried again on the next
     * MemIccPowerOn_Api.
     */
    private static boolean memOpenFlag = false;
    private static PosCardManager memCardMgr = null;
    public static int gBaudrate = 0;
    /**
     * True while a memory-card detectCard is still pending. This makes repeated MemIccCheck_Api
     * polls start detection only once; it is cleared when a card is seen or on power-off.
     */
    private static boolean detectCardFlag = false;
    /**
     * Closes any earlier service, starts a fresh one and cancels any pending search before a
     * single detectCard call (second argument 0, no reset after detect). It closes the service
     * again, so nothing is left open. The result is true only when detectCard returns 1.
     */
    private static boolean isCardInster(int SlotNo) {
        CardService.Close();//关闭上次的
        CardService.startService();
        CardService.cardMgr.removeCard(null);//取消上次的寻卡
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        int flag = CardService.cardMgr.detectCard(bundle,0);//寻卡
        CardService.Close();
        return flag == 1;
    }
    /**
     * Returns 0 only when CardService reports an IC card after detectCard(0, false). That result
     * is then consumed: CardType goes back to -1 and detectCardFlag is cleared, so the next call
     * waits for a new detection. Any other card type, or none, returns 1.
     */
    public static int IccDetect_Api(int iSlotNo){
        icOpenflag = true;
        CardService.startService();
        CardService.detectCard(0, false);
        if(CardService.CardType == CardService.CardType_IC){
            CardService.initOpenFlag();
            CardService.CardType = -1;
            CardService.detectCardFlag = false;
            gBaudrate = 0;
            return 0;
        }else{
            return 1;
        }
    }
    /**
     * Inverse of isCardInster: it returns 1 while a card is still detected and 0 once it is gone.
     */
    public static int IccDetectOut_Api(int iSlotNo){
        if(isCardInster(iSlotNo)){
            return 1;
        }else{
            return 0;
        }
    }
    /**
     * Creates the default manager on demand. When reset returns 0, it asks getCardInfo(1, ...) for
     * the ATR, writes its length as two bytes from shortToBytes into pucAtrLenHex, then copies the
     * ATR into pucAtrBuf, which must be large enough. It still returns 0 if getCardInfo fails; in
     * that case both buffers are left untouched.
     */
    public static int IccInit_Api(int iSlotNo, int uiVccControl, byte[] pucAtrBuf, byte[] pucAtrLenHex) {
        if(CardService.cardMgr == null) {
            CardService.cardMgr = PosCardManager.getDefault();
        }
        if(0 == CardService.cardMgr.resetCard()) {
            PosCardInfo cardInfo = new PosCardInfo();
            if(0 == CardService.cardMgr.getCardInfo(1, cardInfo)) {
                ByteUtils.memcpy(pucAtrLenHex, CommonConvert.shortToBytes((short)cardInfo.mAttribute.length), 2);
                ByteUtils.memcpy(pucAtrBuf,cardInfo.mAttribute,cardInfo.mAttribute.length);
            }
            return 0;
        }else{
            return 1;
        }

    }
    public static void IccPowerOff_Api(int iSlotNo) {
        CardService.Close();
        return;
    }
    /**
     * Input layout: 4 header bytes, Lc at [4], Lc data bytes from [5], Le at [5+Lc] and
     * EnableCancel at [6+Lc]. For example, Lc=2 puts data at [5..6], Le at [7] and EnableCancel at
     * [8]. Output: [0] status, [1] the low byte of lenOut, the data from [2], then SW1 and SW2 at
     * [2+lenOut] and [3+lenOut]. ApduResponse therefore needs lenOut+4 bytes.
     */
    public static void IccIsoCommand_Api(int iSlotNo, byte[] pucCommand, byte[] ApduResponse) {
        ApduSend apduSend = new ApduSend();
        ApduResp apduResp = new ApduResp();
        ByteUtils.memcpy(apduSend.Command,0,pucCommand,0,4);
        apduSend.Lc = (short)(pucCommand[4]&0xFF);
        ByteUtils.memcpy(apduSend.DataIn,0,pucCommand,5,apduSend.Lc);
        apduSend.Le = (short)(pucCommand[5+apduSend.Lc]&0xFF);
        apduSend.EnableCancel = pucCommand[6+apduSend.Lc];
        IccIsoCommand_Api(iSlotNo,apduSend,apduResp);
        ApduResponse[0] = apduResp.readCardDataOk;
        ApduResponse[1] = (byte)(apduResp.lenOut);
        ByteUtils.memcpy(ApduResponse,2,apduResp.dataOut,0,apduResp.lenOut);
        ApduResponse[2+apduResp.lenOut] = apduResp.sWA;
        ApduResponse[3+apduResp.lenOut] = apduResp.sWB;
        return;
    }
    /**
     * Returns without touching apduResp if no IC manager exists. The Lc byte and data are added
     * only when Lc>0, and the Le byte only when Le>0. For example, Lc=0 and Le=0 sends just the 4
     * header bytes.
     */
    public static void IccIsoCommand_Api(int iSlotNo, ApduSend apduSend, ApduResp apduResp) {
        if(CardService.cardMgr == null) {
            return ;
        }
        try {
            int offset;
            int swLen ;
            int outLen ;
            PosByteArray outByteArrApdu = new PosByteArray();
            PosByteArray swOut = new PosByteArray();
            offset =0;
            // The scratch buffer has room for up to 300 data bytes plus header, Lc and Le.
            byte[] byteOut = new byte[300+2+8];
            ByteUtils.memcpy(byteOut,0,apduSend.Command,0, 4);
            if(apduSend.Lc>0){
                byteOut[4] = (byte) apduSend.Lc;
                ByteUtils.memcpy(byteOut,5,apduSend.DataIn,0,apduSend.Lc);
                offset = apduSend.Lc+5;
            }else{
                // With no data, offset goes from 0 to 4, so an Le byte follows the header
                // directly.
                offset += 4;
            }
            if(apduSend.Le>0){
                byteOut[offset]=(byte)apduSend.Le;
                offset++;
            }
            // Hex form of the exact bytes sent; it is logged only if the transmit fails.
            String posCheck = CommonConvert.bytes2HexString(ByteUtils.subBytes(byteOut,0, offset));
            int ret = CardService.cardMgr.transmitApduToCard(byteOut,offset,outByteArrApdu,swOut);
            swLen = swOut.len;
            outLen = outByteArrApdu.len;
            byte[] out =outByteArrApdu.buffer;
            // On a non-zero result, only readCardDataOk (set to 0xAA) changes. The status words,
            // length and data keep their previous values.
            if(ret != 0) {
                Log.writeLog("icsend:"+ posCheck);
                Log.writeLog("transmitApduToCard ret = "+ret);
                apduResp.setReadCardDataOk((byte)0xAA);
            }
            else{
                // The status words are the first two bytes of swOut; the data is copied only when
                // some was returned.
                apduResp.sWA = swOut.buffer[0];
                apduResp.sWB = swOut.buffer[1];
                apduResp.setLenOut((short)outLen);
                if(outLen!=0){
                ByteUtils.memcpy(apduResp.dataOut,0,out,0,apduResp.getLenOut());}
                apduResp.readCardDataOk = 1;
            }
        }catch(Exception e){
            Log.writeLog(e);
            e.printStackTrace();
        }
        return ;
    }
    /**
     * Does nothing if the card was never powered on. Otherwise it unregisters the listener, closes
     * and drops the manager, and clears both flags, so the next power-on reopens it and the next
     * check starts a new detection. Always returns 0.
     */
    public static int MemIccPowerOff_Api(MemCardInfo info) {

        if(memCardMgr != null) {
            memCardMgr.removeCard(null);
            memCardMgr.unregisterListener(CardService.mListener);
            memCardMgr.close();
            memCardMgr = null;
            memOpenFlag = false;
            detectCardFlag = false;
        }
        return 0;
    }

    /**
     * Registers CardService.mListener so detection results reach CardService.CardType, which
     * MemIccCheck_Api reads. Returns 0 whatever open returned.
     */
    public static int MemIccPowerOn_Api(MemCardInfo info) {

        if(!memOpenFlag) {
            memCardMgr = PosCardManager.getDefault();
            memCardMgr.removeCard(null);//取消上次的寻卡
            Bundle bundle = new Bundle();
            memCardMgr.registerListener(CardService.mListener);
            int ret = memCardMgr.open(8, bundle);
            if(ret == 0) {
                memOpenFlag = true;
            }
        }
        return 0;
    }
    /**
     * Needs MemIccPowerOn_Api to have run first, because it uses memCardMgr. The first poll starts
     * detectCard with -1; it then returns 1 until the listener reports a memory card. That result
     * is consumed: on reset failure it returns 2, otherwise it copies the card attribute into OutP
     * and returns 0, even if getCardInfo failed.
     */
    public static int MemIccCheck_Api(MemCardInfo CardInfo, int type, MemCardOut OutP) {
        if(!detectCardFlag){
            Bundle bundle = new Bundle();
            memCardMgr.detectCard(bundle, -1);
            detectCardFlag = true;
        }
        if(CardService.CardType == CardService.CardType_MEMCARD){
            CardService.CardType = -1;
            detectCardFlag = false;
            if(0 == memCardMgr.resetCard()) {
                PosCardInfo cardInfo = new PosCardInfo();
                if(0 == memCardMgr.getCardInfo(8, cardInfo)) {
                    OutP.setOutLen(cardInfo.mAttribute.length);
                    ByteUtils.memcpy(OutP.OutBufHex,cardInfo.mAttribute);
                }
            }else{
                return 2;
            }
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Lengths of 256 or more are rejected with 2, because the length travels as one byte; the
     * address also keeps only its low 8 bits. It returns 0 and fills OutP only when the transmit
     * returns 0 with non-empty output; otherwise it returns 1.
     */
    public static int MemIccReadData_Api(MemCardInfo CardInfo, int address, int len, MemCardOut OutP) {
        PosByteArray outPut = new PosByteArray();
        if(len >= 256) {
            Log.writeLog("readMemory4442出错，读取数据长度不能超过256字节");
            return 2;
        }
        byte[] cmd = new byte[1024];
        int offset = AppUtil.TLVAppend((short)CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0, cmd, 0, 1);
        offset = AppUtil.TLVAppend((short)CMDTYPETAG, new byte[]{CMD_READ}, 0, cmd, offset, 1);
        offset = AppUtil.TLVAppend((short)CARDAREATAG, new byte[]{(byte)CardInfo.CardNo}, 0, cmd, offset, 1);
        offset = AppUtil.TLVAppend((short)OPERADDRESSTAG, new byte[]{(byte)address}, 0, cmd, offset, 1);
        offset = AppUtil.TLVAppend((short)OPERADDRESSLENTAG, new byte[]{(byte)len}, 0, cmd, offset, 1);
        // cmd is a 1024-byte scratch area; only the built prefix is sent.
        byte[] CMD = new byte[offset];
        System.arraycopy(cmd, 0, CMD, 0, offset);
        int ret = memCardMgr.MemoryCardTransmitCmd(CMD, outPut);
        Log.writeLog("MemIccReadData_Api MemoryCardTransmitCmd ret = " + ret);
        if((ret == 0) && (outPut.len > 0)) {
            Log.writeLog("MemIccReadData_Api MemoryCardTransmitCmd buffer = " + CommonConvert.bytes2HexString(outPut.buffer));
            ByteUtils.memcpy(OutP.OutBufHex,0,outPut.buffer,0,outPut.len);
            OutP.OutLen = outPut.len;
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * The 256 check applies to Data2.length, not len. The data item is len bytes long: for
     * example, Data2 of 3 bytes with len 5 sends the 3 bytes followed by two zeros. If Data2 is
     * longer than len, arraycopy throws IndexOutOfBoundsException. The out parameter is not
     * filled.
     */
    public static int MemIccWriteData_Api(MemCardInfo CardInfo, byte[] Data2, int address, int len, MemCardOut out) {
        if(Data2.length >= 256) {
            Log.writeLog("writeMemory4442出错，写数据长度不能超过256字节");
            return 2;
        }
        PosByteArray outPut = new PosByteArray();
        byte[] cmd = new byte[1024];
        int offset = AppUtil.TLVAppend((short) CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0, cmd, 0, 1);
        offset = AppUtil.TLVAppend((short)CMDTYPETAG, new byte[]{CMD_WRITE}, 0, cmd, offset, 1);
        offset = AppUtil.TLVAppend((short)CARDAREATAG, new byte[]{(byte)CardInfo.CardNo}, 0, cmd, offset, 1);
        offset = AppUtil.TLVAppend((short)OPERADDRESSTAG, new byte[]{(byte)address}, 0, cmd, offset, 1);
        byte[] tmp = new byte[len];
        System.arraycopy(Data2, 0, tmp, 0, Data2.length);
        offset = AppUtil.TLVAppend((short)OPERDATATAG, tmp, 0, cmd, offset, tmp.length);
        byte[] CMD = new byte[offset];
        System.arraycopy(cmd, 0, CMD, 0, offset);
        int ret = memCardMgr.MemoryCardTransmitCmd(CMD, outPut);
        Log.writeLog("MemIccWriteData_Api MemoryCardTransmitCmd ret = " + ret);
        if(ret == 0) {
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * CheckOrModify 0 verifies OldPwd and 1 writes NewPwd; any other value returns 2 without
     * sending anything. The password is the whole buffer the caller gives.
     */
    public static int MemIccPwdProc_Api(MemCardInfo CardInfo, MemCardPwd pwd, MemCardOut OutP) {
        PosByteArray outPut = new PosByteArray();
        byte[] cmd = new byte[1024];
        int offset = AppUtil.TLVAppend((short) CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0, cmd, 0, 1);
        if(pwd.CheckOrModify == 0) {
            offset = AppUtil.TLVAppend((short) CMDTYPETAG, new byte[]{CMD_VERIFY}, 0, cmd, offset, 1);
            byte[] aa = new byte[pwd.OldPwd.length];
            System.arraycopy(pwd.OldPwd,0,aa,0,aa.length);
            offset = AppUtil.TLVAppend((short)OPERDATATAG, aa, 0, cmd, offset, aa.length);//校验旧密码
        } else if(pwd.CheckOrModify == 1){
            offset = AppUtil.TLVAppend((short) CMDTYPETAG, new byte[]{CMD_UPDATE}, 0, cmd, offset, 1);
            byte[] aa = new byte[pwd.NewPwd.length];
            System.arraycopy(pwd.NewPwd,0,aa,0,aa.length);
            offset = AppUtil.TLVAppend((short)OPERDATATAG, aa, 0, cmd, offset, aa.length);//写新密码
        }else{
            return 2;
        }
        // The password item is as long as the caller's buffer, since aa is a copy of it at full
        // length.
        byte[] CMD = new byte[offset];
        System.arraycopy(cmd, 0, CMD, 0, offset);
        int ret = memCardMgr.MemoryCardTransmitCmd(CMD, outPut);
        Log.writeLog("MemIccPwdProc_Api MemoryCardTransmitCmd ret = " + ret);
        if(ret == 0) {
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Sends only the card type and CMD_PAC. On success it copies outPut.buffer into out.OutBufHex
     * and sets OutLen from outPut.len. Failure returns -1, whereas the other memory calls return
     * 1.
     */
    public static int Mem4442IccGetPwdCount_Api(MemCardOut out) {
        PosByteArray outPut = new PosByteArray();
        byte[] cmd = new byte[1024];
        int offset = AppUtil.TLVAppend((short)CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0, cmd, 0, 1);
        offset = AppUtil.TLVAppend((short)CMDTYPETAG, new byte[]{CMD_PAC}, 0, cmd, offset, 1);
        byte[] CMD = new byte[offset];
        System.arraycopy(cmd, 0, CMD, 0, offset);
        int ret = memCardMgr.MemoryCardTransmitCmd(CMD, outPut);
        Log.writeLog("Mem4442IccGetPwdCount_Api MemoryCardTransmitCmd ret = " + ret);
        if(ret == 0) {
            out.OutLen = outPut.len;
            ByteUtils.memcpy(out.OutBufHex,outPut.buffer);
            return 0;
        }else {
            return -1;
        }
    }
    public static void setBaudrate(int baudrate2) {
        gBaudrate = baudrate2;
    }
}
