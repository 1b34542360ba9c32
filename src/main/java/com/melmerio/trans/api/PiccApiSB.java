/*
 * Drives a contactless card reader through static calls that return integer status codes and share
 * state in CardService's static fields (cardMgr, SerialNo, CardType, CheckCard). PiccOpen_Api
 * starts the service, and PiccCheck_Api waits for a card and copies its serial number and check
 * bytes into caller buffers. After that, APDU, ID-card and Mifare commands go to cardMgr. The M1
 * methods authenticate a sector with the stored serial number, then read, write or adjust value
 * blocks. When cardMgr is null, the transmit methods return early with 0, 1 or nothing.
 */
package com.melmerio.trans.api;

import android.os.Bundle;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.utils.PosByteArray;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

class PiccApiSB {
	
	/** 打开非接设备
	 * @return
	 */
	static public int PiccOpen_Api(){
		CardService.startService();
		return 0;
	}
	
	/**
	 * 关闭非接设备
	 * @return
	 */
	static public int PiccClose_Api(){
		CardService.Close();
		return 0;
	}
	
	/**
	 * Set to true on every PiccCheck_Api call, before detection runs.
	 */
	static public boolean piccOpenflag = false;
	/**
	 * 非接触读卡器检测卡
	 * @param nTime 超时时间
	 * @param pszAtr 出参 卡类型
	 * @param pszUid 出参 卡UID
	 * @return
	 */
	static public int PiccCheck_Api(int nTime, byte[] pszAtr, byte[] pszUid){
		piccOpenflag = true;
		// The outcome is read from CardService.CardType rather than from a return value.
		CardService.detectCard(nTime,false);
		// When no contactless card is detected, the method returns 255 and the output buffers are
		// left untouched.
		if(CardService.CardType == CardService.CardType_PICC)
		{
			CardService.initOpenFlag();
			// pszUid gets a length byte followed by the serial bytes, so it needs SerialNo.length
			// + 1 bytes. For example, a 4-byte serial gives pszUid[0] = 4 with the serial in bytes
			// 1 to 4.
			pszUid[0] = (byte)CardService.SerialNo.length;
			ByteUtils.memcpy(pszUid, 1, CardService.SerialNo, 0, CardService.SerialNo.length);
			ByteUtils.memcpy(pszAtr, CardService.CheckCard,ByteUtils.strlen(CardService.CheckCard));
			// Resetting CardType keeps a later check from seeing this card again without a fresh
			// detection.
			CardService.CardType = -1;
			CardService.detectCardFlag = false;//检测到卡后退出等待检测状态
		}
		else
			return 255;
		return 0;
	}
	/**
	 * Input layout is 4 command bytes, an unsigned Lc byte, Lc data bytes, Le, then EnableCancel.
	 * With Lc = 2, data sits at 5 and 6, Le at 7 and EnableCancel at 8. Output layout is a status
	 * byte, the length, the data, then SW1 and SW2 at 2 + lenOut and 3 + lenOut.
	 */
	static public void PiccIsoCommand_Api(byte[] sApduSend,byte[] sApduRecv){
		ApduSend stApduSend = new ApduSend();
		ApduResp stApduRecv = new ApduResp();
		ByteUtils.memcpy(stApduSend.Command, 0, sApduSend, 0, 4);
		stApduSend.Lc = (short)(sApduSend[4] & 0xFF);
		ByteUtils.memcpy(stApduSend.DataIn, 0, sApduSend, 5, stApduSend.Lc);
		stApduSend.Le = (short)sApduSend[5 + stApduSend.Lc];
		stApduSend.EnableCancel = sApduSend[6 + stApduSend.Lc];
		PiccIsoCommand_Api(stApduSend, stApduRecv);
		sApduRecv[0] = stApduRecv.readCardDataOk;
		sApduRecv[1] = (byte)stApduRecv.lenOut;
		ByteUtils.memcpy(sApduRecv, 2, stApduRecv.dataOut, 0, stApduRecv.lenOut);
		sApduRecv[2 + stApduRecv.lenOut] = stApduRecv.sWA;
		sApduRecv[2 + stApduRecv.lenOut + 1] = stApduRecv.sWB;
	}
	
	static public void PiccIsoCommand_Api(ApduSend psApduSend, ApduResp psApduRecv)
	  {
	    if (CardService.cardMgr == null) {
	      return;
	    }
	    try {
	      PosByteArray sResp = new PosByteArray();
	      PosByteArray toStruResp = new PosByteArray();
	      // Lc is at most 255, so 4 + 1 + 255 = 260 bytes fits in 310.
	      byte[] sSend = new byte[310];
	      ByteUtils.memcpy(sSend, 0, psApduSend.Command, 0, 4);
	      int len = 4;
	      // Only the header and, when Lc > 0, Lc plus data are sent. Le and EnableCancel are never
	      // transmitted.
	      if (psApduSend.Lc > 0)
	      {
	        sSend[4] = (byte)psApduSend.Lc;
	        ByteUtils.memcpy(sSend, 5, psApduSend.DataIn, 0, psApduSend.Lc);
	        len += 1 + psApduSend.Lc;
	      }
	      
	      byte[] sSendTemp = new byte[len];
	      ByteUtils.memcpy(sSendTemp, 0, sSend, 0, len);
	      int res = CardService.cardMgr.transmitApduToCard(sSendTemp, len, sResp, toStruResp);
	      
	      int respLen = sResp.len;
	      int dataInLen = sResp.len;
	      byte[] dataIn = sResp.buffer;
	      // On failure only readCardDataOk is set, and lenOut and the status words keep their
	      // previous values.
	      if (res != 0)
	      {
	    	  Log.writeLog("transmitApduToCard ret = " + res);
	    	  psApduRecv.setReadCardDataOk((byte)-86);
	      }
	      else
	      {
	        // Status words come from toStruResp, while the response data comes from sResp.
	        psApduRecv.sWA = toStruResp.buffer[0];
	        psApduRecv.sWB = toStruResp.buffer[1];
	        psApduRecv.setLenOut((short)dataInLen);
	        if (dataInLen != 0) {
	          ByteUtils.memcpy(psApduRecv.dataOut, 0, dataIn, 0, psApduRecv.getLenOut());
	        }
	        psApduRecv.readCardDataOk = 1;
	      }
	    }
	    catch (Exception e)
	    {
	      // The exception is swallowed, so psApduRecv stays as it was before the failing step.
	      e.printStackTrace();
	    }
	  }
	
	/**
	 * Returns the count of response bytes copied into apduRecv. It returns 0 for a null manager, a
	 * nonzero result, an empty reply or an exception, so 0 alone cannot tell failure from an empty
	 * reply.
	 */
	static public int SidCardCommand_Api(byte[]apduSend,byte[]apduRecv){
		if (CardService.cardMgr == null) return 0;
	    try {
	      PosByteArray sResp = new PosByteArray();
	      Log.writeLog("apduSend:" + CommonConvert.bytes2HexString(apduSend));
	      int res = CardService.cardMgr.SidCardTransmitCmd(apduSend, sResp);
	      Log.writeLog("ret=" + res);
	      if(sResp.len !=0){
	    	  Log.writeLog("recv:" + CommonConvert.bytes2HexString(sResp.buffer));
	      }
	      if(res != 0)return 0;
	      else if(sResp.len >0){
	    	  ByteUtils.memcpy(apduRecv, sResp.buffer);
	    	  return sResp.len;
	      }
	      else
	    	  return 0;
	      
	    }
	    catch (Exception e)
	    {
	    	Log.writeLog(e);
	    }
	    return 0;
	}
	
	/**
	 * Same flow as SidCardCommand_Api, but only the first lenSend bytes of apduSend are sent.
	 */
	static public int MifareCardTransmitCmd_Api(byte[]apduSend,int lenSend,byte[]apduRecv){
		if (CardService.cardMgr == null) return 0;
	    try {
	      PosByteArray sResp = new PosByteArray();
	      Log.writeLog("apduSend:" + CommonConvert.bytes2HexString(apduSend));
	      int res = CardService.cardMgr.MifareCardTransmitCmd(ByteUtils.subBytes(apduSend, 0, lenSend), sResp);
	      Log.writeLog("ret=" + res);
	      if(sResp.len !=0){
	    	  Log.writeLog("recv:" + CommonConvert.bytes2HexString(sResp.buffer));
	      }
	      if(res != 0)return 0;
	      else if(sResp.len >0){
	    	  ByteUtils.memcpy(apduRecv, sResp.buffer);
	    	  return sResp.len;
	      }
	      else
	    	  return 0;
	      
	    }
	    catch (Exception e)
	    {
	    	Log.writeLog(e);
	    }
	    return 0;
	}
	
	/**
	 * 检测是否有卡 
	 * @return
	 */
	static public int PiccRemove_Api(){
		return isCardInster(0)?2:0;
	}
	
	/**
	 * Restarts the service around one detectCard call with timeout 0 and closes it afterwards.
	 * Callers must reopen with PiccOpen_Api before further commands.
	 */
	static private boolean isCardInster(int cardMode)
	  {
	    CardService.Close();
	    CardService.startService();
	    Bundle argsin = new Bundle();
	    int ret = 0;
	    switch (cardMode)
	    {
	    case 98: 
	    case 66: 	    
	      PosAccessoryManager.getDefault().setRFRegister(62, 39, 0);
	      argsin.putInt("picccard-mode", 1);
	      ret = CardService.cardMgr.detectCard(argsin, 0);
	      break;
	    case 77: 
	    case 109: 
	      argsin.putInt("picccard-mode", 109);
	      ret = CardService.cardMgr.detectCard(argsin, 0);
	      break;
	    default: 
	      argsin.putInt("picccard-mode", 0);
	      ret = CardService.cardMgr.detectCard(argsin, 0);
	    }
	    CardService.Close();
	    // Only a detectCard result of 2 counts as a card being present.
	    if (ret == 2) {
	      return true;
	    }
	    return false;
	  }

	  public static void SetDevParam(int DevParam)
	  {
	    
	  }
	
	  public static int M1Authority_Api(int nSector, int nKeyType, byte[] psKey)
	  {
	    if (CardService.cardMgr != null)
	    {
	      // The serial number goes to the card manager in a zero-padded 20-byte buffer.
	      byte[] sUid = new byte[20];
	      ByteUtils.memcpy(sUid, CardService.SerialNo);
	      return CardService.cardMgr.M1CardKeyAuth(nSector, nKeyType, psKey, sUid);
	    }
	    return 1;
	  }
	  public static int M1ReadBlock_Api(int nBlock, byte[] sData)
	  {
	    if (CardService.cardMgr != null)
	    {
	      PosByteArray rev = new PosByteArray();
	      int ret = CardService.cardMgr.M1CardReadBlock(nBlock, rev);
	      // Success needs both a zero result and a non-null buffer. Exactly rev.len bytes are
	      // copied.
	      if ((ret == 0) && (rev.buffer != null))
	      {
	        ByteUtils.memcpy(sData, rev.buffer, rev.len);
	        return 0;
	      }
	    }
	    return 1;
	  }
	  /**
	   * Returns 0 without touching the card or sData.
	   */
	  public static int M1ReadBlock_Api(int nSector, int nKeyType, byte[] sData, int nLen)
	  {
	    return 0;
	  }

	  public static int M1WriteBlock_Api(int nBlock, byte[] sData)
	  {
	    if (CardService.cardMgr != null) {
	      return CardService.cardMgr.M1CardWriteBlock(nBlock, sData);
	    }
	    return 1;
	  }
	  public static int M1WriteBlock_Api(int nSector, int nKeyType, byte[] sData, int nLen)
	  {
	    return 0;
	  }

	  public static int M1IncreaseValue_Api(int nBlock, int lnValue)
	  {
	    if (CardService.cardMgr != null) {
	      // The source and destination block are the same, so the result is written back in place.
	      return CardService.cardMgr.M1CardOperateBlock(43, nBlock, lnValue, nBlock);
	    }
	    return 1;
	  }

	  public static int M1DecreaseValue_Api(int nBlock, int lnValue)
	  {
	    if (CardService.cardMgr != null) {
	      return CardService.cardMgr.M1CardOperateBlock(45, nBlock, lnValue, nBlock);
	    }
	    return 1;
	  }

	  public static int M1GetSerialNo_Api(byte[] sSerialNo)
	  {
	    return 0;
	  }
}
