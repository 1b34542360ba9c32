package com.melmerio.appsdk.api.ped;

import android.os.Bundle;
import com.melmerio.appsdk.api.interfaces.IPinPadCallback;
import com.melmerio.transex.ped.IGetA60PinResultListenner;
import com.melmerio.transex.ped.IGetDukptPinListener;
import com.melmerio.transex.ped.IGetPinResultListenner;

/**
 * PIN entry device: key loading, DES/AES/SM data and MAC, DUKPT, RSA, on-screen PIN entry and
 * the look of the PIN board (trans.api.PedApi, PinGetPwd, PinTools).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface PedHandler {
    void setPinpadKeycallback(IPinPadCallback callback);
    int pedCalcBigData(int KeyId, byte Direct, int InputLen, in byte[] InBuf, byte padtype, out byte[] InBuf1);
    int pedBigDataMultiModeCalcSym(int KeyId, byte Direct, byte usage, in byte[] IVBuf, int InputLen, in byte[] InBuf, byte padtype, out byte[] OutBuf);
    int Tr31SaveAesTik(int nKeyID, int kcv, int usage, int entrystyle, in byte[] inputOptionBag, in byte[] tr31Key, int len);
    int pedGetAesINPinBlockEx_(String cardNo, int KeyId, String amount, int type, in byte[] InBuf, int bufLen, IGetPinResultListenner callback);
    int pedWriteAesKeyEx(int KeyId, int KeyType, int KeyLen, int kcvLen, int type, in byte[] Stream, int KeyLen1, in byte[] InBuf, int retKeyId, int nKEKId, in byte[] tr31InBag);
    int pedGetAesPinBlockEx(int KeyId, int type, String cardNo, in byte[] InBuf, int bufLen, out byte[] InBuf1);
    int pedGetAesMac(int KeyId, int macType, in byte[] InBuf, int bufLen, out byte[] InBuf1);
    int pedCalcAes(int KeyId, int Direct, in byte[] InBuf, in byte[] IVBuf, int bufLen, out byte[] OutBuf);
    int CertVerify_Api(in byte[] InBuf, in byte[] OutBuf);  // PedApiBY.CertVerify_Api(rootCert, cert): both inputs despite the name OutBuf
    int PedTr31Save(int keyId, int kcv, int entryStyle, in byte[] inByte);
    int PEDGetPwdIV_Api(String cardNo, in byte[] amount, int WaitSec, in byte[] prompt, in byte[] Buf, int KeyId, int len, IGetPinResultListenner callback);
    int PEDGetA60Pwd_Api(String cardNo, String amount, in byte[] keyId, int WaitSec, int len, IGetA60PinResultListenner callback);
    int SibsImportDukpt(in byte[] MKeyStream, String KSNbuf, String keyIndex, in byte[] KCVbuf, int len);
    int SibsImportDukpt_Api(in byte[] MKeyStream, String KSNbuf, String keyIndex, in byte[] KCVbuf, int len, inout byte[] mkeyKcv, inout byte[] mackeyKcv);  // PedApiBY 7-arg overload ends (..., ksn, kcv): likely filled
    int PEDMACIV_Api(int KeyId, in byte[] data, int len, out byte[] retmac, int ivLen, in byte[] iv, int macType);
    int PedWriteWorkKeyCBC_Api(int keyType, int KeyId, in byte[] key, int keyLen, inout byte[] kcv, int kcvLen);  // kcv: check value, in or filled
    int SaveTr31Wkey(int nKeyID, int kcv, int decKeyId, int keyType, in byte[] inputOptionBag, int len);
    boolean isKeyExist_Api(int KeyType, int KeyIdx);
    int PedSelectPlace_Api(String flag);
    boolean PedEraseAll_Api();
    boolean PedErase_Api(int index, int usage);
    int PEDWriteWKey_Api(int index, int mode, int usage, in byte[] key);
    int PEDWriteMKey_Api(int index, int usage, in byte[] key);
    int PEDWriteKey_Api(int MKeyIdx, int MKeyType, in byte[] MKeyStream, int wKeyIdx, int wKeyType, inout byte[] nkcv);  // nkcv: PedApiBY KVRData
    int PEDWriteIcBcKey_Api(in byte[] MKeyStream, int mode, int wKeyIdx, int wKeyType, int len, int pinKeyIdx, inout byte[] pinKCV);  // pinKCV: PedApiBY Tmkchkval
    int PEDWrite21Key_Api(int key, in byte[] PinParam);
    int PEDSnMacOnly_Api(in byte[] KeyStrem, int KeyLen, out byte[] OutBuf, int len);
    void PEDSetKeyType_Api(int KeyType);
    int PEDSetHdSoft_Api(int mode);
    int PEDSavePinPadSn_Api(in byte[] n);
    int PEDReadPinPadSn_Api(out byte[] n);
    int PEDMac_Api(int MKeyType, int MKeyIdx, in byte[] Input, int InputLen, out byte[] OutBuf, int Algorithm);
    String PEDGetLastError_Api();
    int PEDDes_Api(int nKeyID, int KeyMode, int Direct, in byte[] InputBuf, int InLen, out byte[] OutputBuf);
    int PEDDesCBC_Api(int nKeyID, int saveMode, int Direct, in byte[] InputBuf, int InLen, in byte[] IVBuf, int OutLen, out byte[] OutputBuf);
    int PEDSetDesSmHdSoft_Api(int hardOrSoft, int mode);
    int PEDWriteIcBcKeyWithType_Api(in byte[] MKeyStream, int mode, int wKeyIdx, int wKeyType, int len);
    int PEDGetHdSoft_Api();
    int PEDGetPwd_Api(String cardNo, in byte[] amount, int WaitSec, in byte[] prompt, int KeyId, int len, IGetPinResultListenner callback);
    int PEDGetExpress_Api(String cardNo, in byte[] amount, int WaitSec, IGetPinResultListenner callback);
    int PEDStopPin();
    void setPinBoardStyle(int type);
    void setDispAmt(String amt);
    int PEDGetDukpt_Api(String cardNo, in byte[] amount, int WaitSec, in byte[] KsnInOut, int KeyIdx, int len, IGetDukptPinListener listener1);  // KsnInOut is passed as pinLimit (read only)
    int PedDukptWriteTIK_Api(byte KeyIdx, byte srcKeyIdx, byte KeyLen, in byte[] Stream, in byte[] InBuf, byte KeyType, in byte[] KSNData);
    int PedCalcDESDukpt_Api(byte KeyIdx, byte Direct, inout byte[] KsnInOut, in byte[] InBuf, byte len, inout byte[] IVBuf, out byte[] OutBuf);  // PedApiBY (.., out[], extraData[]): the result lands in IVBuf
    int PedGetDukptKSN_Api(byte mkIndx, out byte[] ksn);
    int PedDukptIncreaseKsn_Api(byte KeyIdx);
    int PedGetMacDukpt_Api(byte KeyIdx, byte usage, inout byte[] KsnInOut, int KsnLen, inout byte[] InBuf, inout byte[] IVBuf, byte IVLen);  // PedApiBY order (group, lengthIn, inputAppendLen[], short, ksnOut[], out[], desMode): InBuf/IVBuf land on output slots
    int getPinDukptEx_Api(byte pinBlockType, byte KeyIdx, String cardNo, String data, inout byte[] Ksn, out byte[] pBlock);  // Ksn: current KSN in/out
    int writeRSAKey_Api(byte flag, in byte[] keyStream);
    int calcRSA_Api(byte flag, in byte[] inBuf_, inout byte[] outBuf_, inout byte[] pnLen);  // in/out renamed (AIDL keywords); PedApiBY (algFlag, data[], keyType[], out[])
    void setCardNo(String cardNo);
    int writeRSAKeyEx_Api(int keyid, int mode, in byte[] inputBuf, int len, inout byte[] outBuf, inout byte[] tds);  // PedApiBY (index, keytype, n[], eLen, e[], check[])
    int calcRSAEx_Api(int keyid, int mode, in byte[] modBuf, in byte[] inputBuf, out byte[] outBuf);
    void setTitleBackGroundColor(String backGroundColor);
    void setAmountSize(float textSize);
    void setAmountColor(String textColor);
    void setAmountFont(String textFond);
    void setTextSize(float textSize);
    void setTextColor(String textColor);
    void setTextFont(String textFond);
    void setNumSize(float textSize);
    void setNumColor(String textColor);
    void setNumFont(String textFond);
    void setBottomTextSize(float textSize);
    void setBottomTextColor(String textColor);
    void setBottomFont(String textFond);
    void setPinBoardFixed(boolean isFullPageMode);
    void setBottomBtnText(in String[] text);
    void setStatusbarHide(boolean isHide);
    void setStatusbarColor(String sbColor);
    void setPinBoardMsg(in Bundle msg);
    void setPinBoardSetting(in Bundle mined);
    int getRSAKeyPair_Api(int keyid, int blockLockFlag, int mode, out byte[] keyData);
    int calcRSAPub_Api(int keyid, int blockLockFlag, int mode, in byte[] data, out byte[] lenAndData);
    int calcRSAPri_Api(int keyid, int blockLockFlag, int mode, in byte[] data, out byte[] lenAndData);
    int writeDerivedKey(int keyid, int usage, in byte[] key, int kcvLen);
    int PEDBigDataMac_Api(int keyid, int macType, in byte[] data, int dataLen, inout byte[] ivBuf, int mode);  // ivBuf sits on PedApiBY MacBlock slot (MAC out)
    int KMS_TR31_MwriteKey_Api(int keKeyIndex, int cmpID, in byte[] pIpKey, inout byte[] pOutTR31Blk, inout byte[] iLen);  // PedApiBY (MKeyIndex, keyType, bkpk, keydatas, keyInfo)
    int KMS_TR31_DukptWriteTIK_Api(int keKeyIndex, int cmpID, int mkIndex, in byte[] pIpKey, in byte[] pInTR31Blk, in byte[] pInKsn, in byte[] pInblkLen, int ksnLen);
    int writeAesKey(byte localmkIndex, int type, byte ninputKeyType, int mode, byte kcvflag, in byte[] stream, byte keylen, byte packetflag, inout byte[] kcv);  // kcv: check value
    int writeAesTik(byte localmkIndex, byte type, byte ninputKeyType, in byte[] stream, in byte[] ksn, byte keylen, byte packetflag, inout byte[] kcv);  // kcv: check value
    int getMacAesDukpt(byte tikKeyIndex, int mode, byte usage, in byte[] data, inout byte[] ksndata, inout byte[] iv);  // PedApiBY (group, len, alg, dataIn, ksnIn, macOut): iv = MAC out
    int calcAesDukpt(byte mode, byte direct, in byte[] keyindex, int keylen, in byte[] indata, byte indatalen, inout byte[] ksn, out byte[] outdata);  // ksn: current KSN
    int getPinAESDukptEx(byte mode, byte getPintype, byte indexin, in byte[] cardNo, in byte[] amount, inout byte[] ksnin, inout byte[] pin);  // PedApiBY (..., pinIn, panIn, pinBlockOut, ksnOut): ksnin/pin are outputs
    int getAesDukptKsn(byte index, out byte[] ksnin);
    int getKeyPairHdOrSoftg(int blockLock, out byte[] modbuffer, out byte[] expbuffer);
    int RSAEnAndDe_Api(int keyidx, in byte[] inbuffer, in byte[] keybuffer, out byte[] outbuffer);
    int RSASign_Api(in byte[] key, in byte[] Hash, out byte[] Sign);
    int RSAVerify_Api(in byte[] key, in byte[] hash, in byte[] signature);
    int calAes_Api(int keyIndex, int mode, inout byte[] pOutputBuf, int outLen, in byte[] pInputBuf, int iLen, inout byte[] pIvBuf);  // PedApiBY (keyID, flag, initVect[], lenin, agrin[], agrlen, agrout[])
    int setPinBoardKey_Api(in Bundle bundle);
    int TR31_WriteKey_Api(int in_kek_index, int in_kek_ver, in byte[] debug, int key_len);
    int pedAESKeySave(int nKeyID, int nKTK, in byte[] inputOptionBag);
    int PEDGetAesDukpt_Api(String cardNo, in byte[] amount, int WaitSec, in byte[] KsnInOut, int KeyIdx, int len, IGetDukptPinListener listener1);  // KsnInOut is passed as pinLimit (read only)
    int TR31Encrypt(int nKekIdx, int nKey2encId, in byte[] pIpBuf, out byte[] pOpBuf, int opLen, in Bundle pUserOpt);
    int PedCalcSymDukpt_Api(byte KeyIdx, byte Direct, inout byte[] KsnInOut, in byte[] InBuf, int len, byte mode, out byte[] OutBuf);  // service returns -1 (no facade call)
}
